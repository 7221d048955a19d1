/*
 * Shows a form where the user writes a title and description, may pick a screenshot, and sends
 * them to a server as an issue report or a suggestion. onCreate reads the launching intent to
 * choose the mode, wires the buttons, and disables the controls when the shared retry count shows
 * a submission is still running. After the user confirms, the send button starts SubmitReportTask,
 * which writes one multipart POST holding the log, the zipped database for reports, a Base64
 * screenshot, the text fields, the log time and the device summary, and reports progress to the
 * bar. The task raises the retry count before it runs, lowers it when it finishes or is cancelled,
 * and re-enables the controls in both cases.
 */
package com.velmerex.list.NoshList.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.util.UriPathResolver;
import app.util.ZipArchiver;

import analytics.AppLogger;

/**
 * The activity to report any issues regarding the application.
 */
public class ReportIssue extends Activity {
	/**
	 * Static so the background task can reach it; the task reloads it from the application context
	 * when it is not yet set.
	 */
	private static SharedPreferences prefs;
	/**
	 * The latest submission; the cancel button cancels it, and each confirmed send replaces it
	 * with a new task.
	 */
	private SubmitReportTask submitTask;
	private Button sendButton;
	private Button attachButton;
	private EditText titleInput;
	private ImageView screenshotView;
	private Context appContext;
	private Context activityContext;
	private EditText descriptionInput;
	/**
	 * titleText and descriptionText hold the trimmed inputs captured when send is tapped; the
	 * background task reads these fields, not the views, when writing the title and description
	 * parts.
	 */
	private String titleText;
	private String descriptionText;
	private ProgressBar progressBar;
	/**
	 * Filesystem path of the chosen screenshot, or the marker "imageUri" when the image must be
	 * read through imageUri, or null when no image part is to be sent.
	 */
	private String imagePath;
    private String dialogTitle;
    private RelativeLayout headerLayout;
    private TableLayout formLayout;
    private LinearLayout bottomLayout;
	/**
	 * Filled in onCreate and read in onWindowFocusChanged to get the screen height in pixels.
	 */
	private DisplayMetrics displayMetrics ;
	/**
	 * The instant shown in the time label at creation, in milliseconds; the task sends it as the
	 * log_time part.
	 */
	private long reportTimeMillis;
    /**
     * Confirmation text used when the retry count is zero, meaning no submission is running.
     */
    private final String submittedMessage = NoshUtils.getTranslation("submit_your_report", this);
    /**
     * Confirmation text used when the retry count is non-zero, meaning an earlier submission has
     * not finished yet.
     */
    private final String submittingMessage = "Your previous issue is getting submitted. Do you want to submit another one?";
    private String submitMessage;
    private Uri imageUri;
    /**
     * Result of requesting the custom title feature; setHeaderTitle only fills the title bar when
     * it was granted.
     */
    private boolean featureRequested;
    /**
     * Either "report" or "suggestion"; only a report copies and uploads the database and streams
     * the log lines.
     */
    private String reportType;

    /**
     * Sets the title shown in custom title bar.
     * @param title the text to show as title
     */
    private void setHeaderTitle(String title) {
        // The custom title layout can only be installed when the feature was granted before
        // setContentView; otherwise the default title stays.
        if (this.featureRequested) {
            this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitleBar);
            ((TextView)this.findViewById(ResourceIds.titleBarText)).setText(title);
            ((TextView) this.findViewById(ResourceIds.titleBarText)).setTextColor(Color.parseColor("#31B6B5"));
            // Kept so onWindowFocusChanged can subtract the title bar height; stays null when the
            // feature was not granted.
            this.headerLayout = (RelativeLayout) this.findViewById(ResourceIds.titleBarLayout);
        }
    }

    /**
     * Enables all the controls.
     * @param enabled true to enable all the controls; false otherwise
     */
    private void setControlsEnabled(boolean enabled) {
		Button attachButton = this.attachButton;
		Button sendButton = this.sendButton;
        View progressBarLayout = this.bottomLayout;

		// check if controls have been assigned
		if ((progressBarLayout == null) || (attachButton == null) || (sendButton == null)) return;

		// While disabled, the progress row shows and the button labels are cleared; enabling
		// restores the translated labels and hides the progress row.
		if (enabled) {
			progressBarLayout.setVisibility(View.GONE);
			attachButton.setText(NoshUtils.getTranslation("attach_screenshot", this));
			sendButton.setText(NoshUtils.getTranslation("action_send", this));
		}
		else  {
			progressBarLayout.setVisibility(View.VISIBLE);
			attachButton.setText("");
			sendButton.setText("");
		}

		// Both clickable and enabled are set, so taps are ignored while a submission runs.
		attachButton.setClickable(enabled);
		attachButton.setEnabled(enabled);
		sendButton.setClickable(enabled);
		sendButton.setEnabled(enabled);
	}

    /**
     * Checks if given permission has been granted.
     * @param context the context where permission is requested
     * @param permissions the permission to ask
     * @return true if permission has been granted; false otherwise
     */
	private boolean hasPermissions(Context context, String... permissions) {
		// Below API 23 permissions are granted at install time, so the method returns true; a null
		// context or permission array also returns true, and any one permission not granted makes
		// it false.
		if (android.os.Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

    /**
     * Sets up the views with proper text.
     */
    private void setupLocalizedViews() {
        // Each FormField pairs a view with a translation key, and the helper applies the
        // translated text to all of them in one call.
        ArrayList<FormField> viewsToLocalize = new ArrayList<FormField>();
        viewsToLocalize.add(new FormField((TextView) findViewById(ResourceIds.placeholderText), "report_an_issue_placeholder"));
        viewsToLocalize.add(new FormField((Button) findViewById(ResourceIds.attachButton), "attach_screenshot"));
        viewsToLocalize.add(new FormField((Button) findViewById(ResourceIds.sendButton), "action_send"));
        formLayout = ((TableLayout) this.findViewById(ResourceIds.formTable));
        formLayout.setVisibility(View.GONE);
        NoshUtils.applyLanguageToViews(viewsToLocalize, this);
    }

    /**
     * Converts the given Bitmap to Base64 encoded string.
     * @param bitmap the image that will be converted.
     * @return Returns the Base64 encoded string of the bitmap.
     */
	private String bitmapToBase64(Bitmap bitmap) {
		// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT breaks the
		// output into lines, and the string becomes the body of the image part.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the image chooser started by the attach button and by
        // onRequestPermissionsResult; a cancelled pick or any other code leaves the earlier
        // selection as it was.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
        	if (data != null) {
				Uri uri = data.getData();
				int sdkVersion = android.os.Build.VERSION.SDK_INT;
				// Up to API 28 the Uri is resolved to a file path that BitmapFactory can read;
				// from API 29 the Uri itself is kept and opened through the content resolver
				// during the upload.
				if (sdkVersion <= android.os.Build.VERSION_CODES.P)
					imagePath = UriPathResolver.getPath(appContext, uri);
				else if (sdkVersion >= android.os.Build.VERSION_CODES.Q) {
					imageUri = uri;
					imagePath = "imageUri"; // marker: the image is read from imageUri
				}
				// Made visible so the user can tap it to remove the attachment.
				screenshotView.setVisibility(View.VISIBLE);
			}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first; its result
        // decides whether setHeaderTitle installs the custom title.
        this.featureRequested = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(LayoutIds.reportIssue);
        //get bundle extra to check if it is the feedback form or the report issue form
        dialogTitle = NoshUtils.getTranslation("report_an_issue", this);
        // Defaults to an issue report; only a passfrom extra equal to suggestion, ignoring case,
        // switches the mode and the title.
        this.reportType= "report";
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String suggestionPassed = bundle.getString("passfrom");
                if (suggestionPassed.equalsIgnoreCase("suggestion")) {
                    this.reportType= "suggestion";
                    dialogTitle = NoshUtils.getTranslation("your_suggestion", this);

                    // Falls back to a fixed English title when the translation lookup gives
                    // nothing.
                    if (dialogTitle.isEmpty())
                        dialogTitle= "Your Suggestion";

                }
            }
        }catch(Exception e){
            // Any exception while reading the extras is shown as a message prefixed E5 instead of
            // ending the activity.
            NoshUtils.showMessage("E5:"+e.getMessage(),this);
        }
        // Must follow setContentView, since the custom title views it looks up exist only once the
        // content is set.
        setHeaderTitle(dialogTitle);
        // Sets the static preferences that the background task also reads.
        prefs = NoshListDatabaseHelper.getPreferences(this);
        appContext = getApplicationContext();
		activityContext = this;
        titleInput = (EditText) this.findViewById(ResourceIds.titleInput);
        final TextView timeLabel = (TextView) this.findViewById(ResourceIds.timeLabel);
        descriptionInput = (EditText) this.findViewById(ResourceIds.descriptionInput);
        attachButton = (Button) this.findViewById(ResourceIds.attachButton);
        sendButton = (Button) this.findViewById(ResourceIds.sendButton);
        screenshotView = (ImageView) this.findViewById(ResourceIds.screenshotImage);
		// open the database connection
		SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(appContext);
		database.disableWriteAheadLogging();
		database.enableWriteAheadLogging();

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Medium date with short time in the device locale; the same Date becomes
		// reportTimeMillis, so the shown time and the sent log_time agree.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT);
        Date currentDateTime = new Date();
        timeLabel.setText(dateFormat.format(currentDateTime));
		reportTimeMillis = currentDateTime.getTime();

        // cancel button
        Button cancel = (Button)this.findViewById(ResourceIds.cancelButton);
        cancel.setText(NoshUtils.getTranslation("action_cancel", this));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts once a submission has been started; cancel(true) may interrupt the
                // upload thread, and onCancelled then lowers the retry count.
                if (ReportIssue.this.submitTask != null) {
                    ReportIssue.this.submitTask.cancel(true);
                    ReportIssue.this.setControlsEnabled(true);
                }
            }
        });
        this.progressBar = (ProgressBar) this.findViewById(ResourceIds.progressBar);
        this.bottomLayout = (LinearLayout) this.findViewById(ResourceIds.progressLayout);

		// set touch listeners
		timeLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
				showDialog(1);
			}
		});
		attachButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only once storage permission is held; otherwise permission is
				// requested with code 1 and onRequestPermissionsResult opens the same chooser when
				// it is granted.
				String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
				if(hasPermissions(ReportIssue.this, permissionsRequired)){
					NoshUtils.disableViewBriefly(v);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// Request code 2 ties the picked image to onActivityResult.
					startActivityForResult(Intent.createChooser(intent, "Photos"), 2);
				}
				else
					ActivityCompat.requestPermissions(ReportIssue.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		});

		screenshotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
				String message = NoshUtils.getTranslation("default_delete", ReportIssue.this);
				// The translated confirmation text carries a [label] placeholder that is filled
				// with Media.
				message = message.replace("[label]", "Media");
				new AlertDialog.Builder(ReportIssue.this)
						.setTitle(NoshUtils.getTranslation("report_an_issue", ReportIssue.this))
						.setMessage(message)
						.setPositiveButton(NoshUtils.getTranslation("toggle_yes", ReportIssue.this), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clearing imagePath keeps the upload from adding an image part;
								// INVISIBLE keeps the view's space in the layout.
								screenshotView.setVisibility(View.INVISIBLE);
								imagePath = null;
							}
						})
						.setNegativeButton(NoshUtils.getTranslation("toggle_no", ReportIssue.this), null)
						.show();
            }
        });

		// save device's timezone
		prefs.edit().putString("device_local_timezone", TimeZone.getDefault().getID()).apply();
        sendButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
        		// get values
				final View view = v;
        		// Captured when send is tapped; the confirmation dialog and the task that follows
        		// use these values.
        		titleText = titleInput.getText().toString().trim();
                descriptionText = descriptionInput.getText().toString().trim();
                // store the current local time
                String currentSystemTime = Calendar.getInstance(TimeZone.getDefault()).getTime().toLocaleString();
				// apply() writes the preference asynchronously, so the click handler does not wait
				// on disk.
				prefs.edit().putString("current_system_local_time", currentSystemTime).apply();
					// With no network the user only gets an alert and no task starts.
					if (NoshUtils.isNetworkConnected(ReportIssue.this)) {
						// A retry count above zero means an earlier task is still between
						// onPreExecute and its finish, so the user is asked whether to send
						// another one.
						if (CommonListApp.getRetryCount() == 0) {
							submitMessage =  submittedMessage;
						} else {

							submitMessage = submittingMessage;
						}
						// Suggestions always use the plain confirmation text, whatever the retry
						// count.
						if(reportType.equalsIgnoreCase("suggestion"))
							submitMessage = NoshUtils.getTranslation("submit_your_report", ReportIssue.this);
						new AlertDialog.Builder(ReportIssue.this)
								.setTitle(dialogTitle)
								.setMessage(submitMessage)
								.setPositiveButton(NoshUtils.getTranslation("toggle_yes", ReportIssue.this), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										// hide keyboard
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										// The keyboard is hidden with the send button's window
										// token, captured as view because this listener runs
										// later, inside the dialog.
										imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

										// send
										submitTask = new SubmitReportTask();
										// execute runs onPreExecute on the UI thread first, which
										// raises the retry count and disables the controls before
										// doInBackground starts.
										submitTask.execute((Void) null, (Void) null, (Void) null);
									}
								})
								.setNegativeButton(NoshUtils.getTranslation("toggle_no", ReportIssue.this), null)
								.show();

					} else {
						NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", ReportIssue.this),
								NoshUtils.getTranslation("no_network_connection_message", ReportIssue.this), ReportIssue.this);
					}

        	}
		});

        // Places the cursor at the end of the existing text whenever the field gains focus; the
        // description field below does the same.
        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					titleInput.setSelection(titleInput.getText().length());
			}
		});

        descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					descriptionInput.setSelection(descriptionInput.getText().length());
			}
		});

        // set controls
		if (CommonListApp.getRetryCount() == 0) {
	        // A submission from an earlier instance of this screen can still be running, known
	        // only through the shared retry count, so the controls start disabled in that case.
	        setControlsEnabled(true);
		} else {
			setControlsEnabled(false);
		}

        // Runs last, after every view above has been looked up.
        setupLocalizedViews();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Code 1 is the storage request made by the attach button; a grant opens the image chooser
		// directly, a denial shows the translated explanation.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Photos"), 2);
				} else {
					NoshUtils.showAlert("", NoshUtils.getTranslation("report_issue_storage1", this), this);
				}
				break;
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// fit the description area into the remaining screen height
		int headerOffset = headerLayout != null ? headerLayout.getHeight() : 0;
		formLayout = ((TableLayout) this.findViewById(ResourceIds.formTable));
		int devDescriptionHeight = formLayout.getHeight();
		int buttonHeight = this.findViewById(ResourceIds.buttonBar).getHeight();
		int trailingControlHeight = ((TextView) this.findViewById(ResourceIds.placeholderText)).getHeight();
		int titleHeight = ((RelativeLayout) this.findViewById(ResourceIds.headerRow)).getHeight() + 10;
		int deviceHeightOffset = (int) this.getResources().getDimension(DimenIds.layoutMargin) * 2;
		int subtractHeight = headerOffset + devDescriptionHeight + buttonHeight + trailingControlHeight + titleHeight + deviceHeightOffset;
		// Screen height left after the title bar, form, button bar, placeholder, header row and
		// doubled margin.
		int minHeight = displayMetrics.heightPixels - subtractHeight;

		TableLayout descriptionView = (TableLayout)this.findViewById(ResourceIds.descriptionTable);
		// The description area gets a minimum height of at most 400 pixels; for example a 1920
		// pixel screen with 1300 pixels of other content leaves 620, capped to 400, while 1700
		// pixels leaves 220, used as is.
		if (minHeight > 400)
			descriptionView.setMinimumHeight(400);
		else
			descriptionView.setMinimumHeight(minHeight);
	}
	
	/**
	 * A background task to handle submitting of issue to server.
	 * 
	 */
	private class SubmitReportTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Stays 0 when the request fails before a response is read, which showResult treats as a
		 * failure.
		 */
		int responseCode;
		/**
		 * Collects error lines tagged E1 to E4; onPreExecute resets it to empty, and showResult
		 * shows it when non-empty.
		 */
		String errorLog;

		@Override
		protected Void doInBackground(Void... arg0) {
			// prefs is static, so it is loaded here from the application context when no screen
			// has set it yet.
			if(ReportIssue.prefs == null)
				ReportIssue.prefs = NoshListDatabaseHelper.getPreferences(appContext);
			publishProgress(1);
			String serverURL = "https://www.appserver.example/" + "api/mobilelog";
			// Entries still buffered in memory go to the log file before it is read.
			AppLogger.flushLogs(appContext);
			String filePathString = AppLogger.getLogFile(appContext).getAbsolutePath();
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// Each part starts with two hyphens and this boundary on its own line, and the body
			// ends with the boundary followed by two more hyphens.
			String boundary =  "*****";

			// log time as seconds with a millisecond fraction
			String _logTime = String.valueOf(reportTimeMillis);
			StringBuffer logTimeBuffer =  new StringBuffer(_logTime);
			logTimeBuffer.insert(logTimeBuffer.length() - 3, ".");
			String logTime = new String(logTimeBuffer);
			String deviceSummary = AppLogger.getDeviceSummary(appContext);
			int bytesAvailable;

			publishProgress(3);
			FileInputStream fileInputStream = null;
			HttpURLConnection urlConnection = null;
			DataOutputStream output = null;
			try {
				File databaseFile = null;
				String databaseLocation = null;
				int totalBytesAvailable = 0;
				// copy and zip the database for issue reports
				if(ReportIssue.this.reportType.equalsIgnoreCase("report")) {
					try {
						File dirPath = appContext.getExternalFilesDir(null);
						// When the external files directory cannot be written, no copy is made,
						// databaseFile stays null and the database part is left out.
						if (dirPath.canWrite()) {
							databaseLocation = appContext.getDatabasePath("noshlist.sqlite").getAbsolutePath();
							File destinationLocation = new File(dirPath, "noshlist.sqlite");

							// Both channels close on leaving the block, so the copy is complete
							// before it is zipped.
							try (FileChannel src = new FileInputStream(databaseLocation).getChannel();
								 FileChannel dst = new FileOutputStream(destinationLocation).getChannel()) {
								dst.transferFrom(src, 0, src.size());
							}
							publishProgress(5);

							String zipDestination = appContext.getExternalFilesDir(null) + "/wait_backup.zip";

							ArrayList<String> fileList = new ArrayList<String>();
							fileList.add(appContext.getExternalFilesDir(null) + "/" + "noshlist.sqlite");
							String[] fileArray = fileList.toArray(new String[0]);
							ZipArchiver zipper = new ZipArchiver(fileArray, zipDestination);
							zipper.compress();

							// A non-null databaseFile is what enables the database upload part
							// later on.
							databaseFile = new File(zipDestination);
							// The file length gives its size, which is used only for the progress
							// estimate.
							totalBytesAvailable = (int) databaseFile.length();

							publishProgress(7);
						}
					} catch (Exception e) {
						// A failure while copying or zipping drops the zip from the progress
						// estimate and records E1; the upload still goes on.
						totalBytesAvailable = 0;
						errorLog += "E1:" + e.getMessage() + ", X1:" + e.toString() + "\n";
					}
				}
				// Opened before the connection so its available() count can feed the progress
				// estimate below.
				fileInputStream = new FileInputStream( new File(filePathString) );

				// open a URL connection to the Servlet
				URL url = new URL(serverURL);
				// Open a HTTP  connection to  the URL
				urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				// Allow Inputs
				urlConnection.setDoInput(true);
		        // Allow Outputs
		        urlConnection.setDoOutput(true);
				// Don't use a cached copy.
				urlConnection.setUseCaches(false);
				// Use a post method.
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				urlConnection.setRequestProperty("Charset", "UTF-8");
				// The boundary in this header must match the one written between the parts.
				urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// add user agent
				String commonAppName = appContext.getResources().getString(StringIds.appName);
				String versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
				String vendor = System.getProperty("http.agent");
				// The user agent joins the app name, the version name and the system http.agent
				// value.
				String userAgent = commonAppName + "/" + versionName + " " + vendor;
				String cookie = ReportIssue.prefs.getString("", "");

				urlConnection.setRequestProperty("User-agent", userAgent);
				urlConnection.setRequestProperty("Cookie", "RHSID00=" + cookie);

				// Chunked streaming sends the body in 1024-byte chunks as it is written, instead
				// of buffering it whole to work out a length.
				urlConnection.setChunkedStreamingMode(1024);

				output = new DataOutputStream(urlConnection.getOutputStream());

				output.writeBytes(twoHyphens + boundary + lineEnd);
				// log_file is always the first part; its filename is the full local path of the
				// log.
				output.writeBytes("Content-Disposition: form-data; name=\"log_file\"; filename=\"" + filePathString + "\"" + lineEnd);
				output.writeBytes(lineEnd);

				// availableSize is an approximation from estimations
				int availableSize = totalBytesAvailable +
						fileInputStream.available() + 100;  // padding for multipart, headers

				if(ReportIssue.this.reportType.equalsIgnoreCase("report")) {
					InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
					BufferedReader logReader = new BufferedReader(inputStreamReader);

					// The writer wraps the same output stream, so it must be flushed before raw
					// bytes go to output again, or buffered log text would land after later parts.
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output, "UTF-8");
					BufferedWriter outputWriter = new BufferedWriter(outputStreamWriter);
					String logData = "";
					try {
						while ((logData = logReader.readLine()) != null) {
							// escape unicode characters
							outputWriter.write(NoshUtils.escapeUnicode(logData));
							outputWriter.newLine();
							// Counts log bytes already consumed; with the sizes above, 200 log
							// bytes left gives (1000 - 200 - 400) / 1000 * 100 = 40, less 5 is 35.
							// available() reflects the reader's read-ahead, so the value is
							// approximate.
							int progress = (int) (((float) (availableSize - fileInputStream.available() - totalBytesAvailable) / (float) availableSize) * 100);
							progress -= 5; // buffer final progress before completion
							publishProgress(progress);
						}
						// Flushed but not closed, since closing the writer would also close the
						// connection's output stream.
						outputWriter.flush();

						// Ends the log_file part body before the next boundary.
						output.writeBytes(lineEnd);
					} catch (Exception e) {
						errorLog += "E2:" + e.getMessage() + ", X2:" + e.toString() + "\n";
					}
				} else {
					// A suggestion sends no log, so the log_file part is closed with an empty body.
					output.writeBytes(lineEnd);
				}

				/* upload database */
				if(ReportIssue.this.reportType.equalsIgnoreCase("report") && databaseFile != null) {
					output.writeBytes(twoHyphens + boundary + lineEnd);
					FileInputStream fileInputStreamForWhile = null;
					try {
						File dbfile = new File(appContext.getExternalFilesDir(null), "wait_backup.zip");
						final String databaseArrayName = "databasefile";
						output.writeBytes("Content-Disposition: form-data; name=\"" + databaseArrayName + "\";filename=" +
								"wait_backup.zip" + lineEnd);
						output.writeBytes("Content-Type: binary/octet-stream" + lineEnd);
						output.writeBytes(lineEnd);

						fileInputStreamForWhile = new FileInputStream(dbfile);

						bytesAvailable = fileInputStreamForWhile.available();
						int maxBufferSize = 1024 * 1024;
						// At most 1 MiB is read per pass, and bufferSize shrinks to the bytes
						// left; an empty zip gives a zero-length buffer, a read of 0 and no loop
						// pass.
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] dataBuffer = new byte[bufferSize];

						// read file and write it into form...
						int bytesRead = fileInputStreamForWhile.read(dataBuffer, 0, bufferSize);

						while (bytesRead > 0) {
							output.write(dataBuffer, 0, bytesRead);
							bytesAvailable = fileInputStreamForWhile.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStreamForWhile.read(dataBuffer, 0, bufferSize);

							// bytesAvailable is what remains of the zip; with 100 of 400 zip bytes
							// left the example gives (1000 - 100) / 1000 * 100 = 90, less 5 is 85.
							int progress = (int) (((float) (availableSize - bytesAvailable) / (float) availableSize) * 100);
							progress -= 5; // buffer final progress before completion
							publishProgress(progress);
						}
						output.writeBytes(lineEnd);
					} catch (Exception e) {
						// A failure records E3, and the rest of the form is still written.
						errorLog += "E3:" + e.getMessage() + ", X3:" + e.toString() + "\n";
					} finally {
						if (fileInputStreamForWhile != null) {
							try {
								fileInputStreamForWhile.close();
							} catch (IOException ignored) {
							}
						}
					}
				}

				// attach the screenshot as Base64
				if (ReportIssue.this.imagePath != null) {
					// The imageUri marker set in onActivityResult means the image is read through
					// the content resolver; any other value is a filesystem path.
					if(ReportIssue.this.imagePath.equalsIgnoreCase("imageUri")) {
						try (ParcelFileDescriptor parcelFileDescriptor =
									appContext.getContentResolver().openFileDescriptor(imageUri, "r")) {
							// openFileDescriptor can return null, and then no image part is
							// written.
							if (parcelFileDescriptor != null) {
								FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
								Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
								// An image that does not decode is left out rather than failing
								// the whole report.
								if (image != null) {
									output.writeBytes(twoHyphens + boundary + lineEnd);
									output.writeBytes("Content-Disposition: form-data; name=\"image\"" + lineEnd);
									output.writeBytes("Content-Type: text/plain" + lineEnd);
									output.writeBytes(lineEnd);
									output.writeBytes(ReportIssue.this.bitmapToBase64(image));
									output.writeBytes(lineEnd);
								}
							}
						} catch (IOException e) {
							// Errors opening the Uri are only printed, not added to errorLog, so
							// the report goes on without the image.
							e.printStackTrace();
						}
					}
					else {
						// A path from UriPathResolver; decodeFile returns null for a file it
						// cannot read or decode, which skips the part.
						final Bitmap image = BitmapFactory.decodeFile(ReportIssue.this.imagePath);
						if (image != null) {
							output.writeBytes(twoHyphens + boundary + lineEnd);
							output.writeBytes("Content-Disposition: form-data; name=\"image\"" + lineEnd);
							output.writeBytes("Content-Type: text/plain" + lineEnd);
							output.writeBytes(lineEnd);
							output.writeBytes(ReportIssue.this.bitmapToBase64(image));
							output.writeBytes(lineEnd);
						}
					}
				}

				output.writeBytes(twoHyphens + boundary + lineEnd);
				output.writeBytes("Content-Disposition: form-data; name=\"title\"" + lineEnd);
				output.writeBytes("Content-Type: text/plain" + lineEnd);
				output.writeBytes(lineEnd);
				// Title and description go out as UTF-8 bytes, whereas writeBytes keeps only the
				// low byte of each char.
				output.write(ReportIssue.this.titleText.getBytes("UTF-8"));
				output.writeBytes(lineEnd);
				output.writeBytes(twoHyphens + boundary + lineEnd);
				output.writeBytes("Content-Disposition: form-data; name=\"description\"" + lineEnd);
				output.writeBytes("Content-Type: text/plain" + lineEnd);
				output.writeBytes(lineEnd);
				output.write(ReportIssue.this.descriptionText.getBytes("UTF-8"));
				output.writeBytes(lineEnd);

				output.writeBytes(twoHyphens + boundary + lineEnd);
				output.writeBytes("Content-Disposition: form-data; name=\"log_time\"" + lineEnd);
				output.writeBytes("Content-Type: text/plain" + lineEnd);
				output.writeBytes(lineEnd);
				// The seconds-with-fraction string built at the start of the task.
				output.writeBytes(logTime);
				output.writeBytes(lineEnd);

				// add device summary if available
				if (deviceSummary != null && !deviceSummary.isEmpty()) {
					output.writeBytes(twoHyphens + boundary + lineEnd);
					output.writeBytes("Content-Disposition: form-data; name=\"device_summary\"" + lineEnd);
					output.writeBytes("Content-Type: text/plain" + lineEnd);
					output.writeBytes(lineEnd);
					output.writeBytes(deviceSummary);
					output.writeBytes(lineEnd);
				}

				// Send multipart form data necessary after file data...
				output.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response code completes the request, so every part must be written
				// before this line.
				responseCode = urlConnection.getResponseCode();
				publishProgress(95);

				// close the streams //
				fileInputStream.close();
				// Closed here on success; the finally block closes them again on every path.
				output.flush();
				output.close();
				urlConnection.disconnect();
				publishProgress(100);

			} catch (Exception e) {
				// Any failure in the request records E4 and ends the task; responseCode keeps
				// whatever value it had, 0 if no response was read.
				errorLog += "E4:" + e.getMessage() + ", X4:" + e.toString() + "\n";
				return null;
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException ignored) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException ignored) {
					}
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Balances the increment made in onPreExecute, so a later send or a reopened screen
			// sees no running task.
			CommonListApp.setRetryCount(CommonListApp.getRetryCount() - 1);
			setControlsEnabled(true);
			// the progress bar may not be assigned
			ProgressBar progressBar = ReportIssue.this.progressBar;
			if (progressBar != null)
				progressBar.setProgress(0);
		}

		/**
		 * Runs on the UI thread through onPostExecute; it lowers the retry count to balance
		 * onPreExecute and reports success only for HTTP 200, any other code or 0 counting as a
		 * failure.
		 */
		protected void showResult(Void result) {
			AppLogger.logEvent(ReportIssue.this, "Report Issue", "Background task finished");
			CommonListApp.setRetryCount(CommonListApp.getRetryCount() - 1);
			
			if (responseCode == 200){
				if(reportType.equalsIgnoreCase("suggestion"))
					Toast.makeText(appContext, "Thank you for reporting your suggestion. We will look into it and may be in contact with you.",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(appContext, NoshUtils.getTranslation("report_submitted_message", ReportIssue.this)
							,Toast.LENGTH_LONG).show();
			}else{
				if(reportType.equalsIgnoreCase("suggestion")) {
					NoshUtils.showAlert(dialogTitle,
							"Failed to access the server for reporting your suggestion. Please try this request again later.", ReportIssue.this);
				}else
					NoshUtils.showAlert(dialogTitle, NoshUtils.getTranslation("report_issue_failed",ReportIssue.this),ReportIssue.this);
			}
			// Collected errors are shown in a second alert, even when the server answered 200.
			if (!errorLog.isEmpty())
				NoshUtils.showAlert(dialogTitle, errorLog, ReportIssue.this);
			setControlsEnabled(true);
			
		}

		/**
		 * Sets the bar to the first value passed to publishProgress.
		 */
		protected void updateProgress(Integer... progress) {
			// check if the progress bar is assigned
			ProgressBar bar = ReportIssue.this.progressBar;
			if (bar != null)
				bar.setProgress(progress[0]);
		}
		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Raised before doInBackground so that a reopened screen or a second send sees a
			// submission in progress.
			CommonListApp.setRetryCount(CommonListApp.getRetryCount() + 1);
			setControlsEnabled(false);
			// the progress bar may not be assigned
			ProgressBar progressBar = ReportIssue.this.progressBar;
			if (progressBar != null)
				progressBar.setProgress(0);
			// Each run starts with an empty errorLog that doInBackground appends to.
			errorLog = "";
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

	}

}
