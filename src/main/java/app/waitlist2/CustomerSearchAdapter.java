/*
 * Supplies autocomplete suggestions of stored customers, searched by phone-number prefix or name
 * prefix depending on the condition string given at construction, and fills the add-party screen
 * when a suggestion is chosen. The search returns columns combine, _id, name, email, phonenumber,
 * countrycode, and both bindView and onItemClick read them by position, so that column order must
 * stay fixed. The database handle is opened lazily on the first search and then reused.
 */
package app.waitlist2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.AddPartyPrimary;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.NoshListDatabaseHelper;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class CustomerSearchAdapter extends androidx.cursoradapter.widget.CursorAdapter implements AdapterView.OnItemClickListener{

	private Cursor cursor;
	private Context context;
	private String condition;
	private SQLiteDatabase database;
	
	public CustomerSearchAdapter(Context context, String condition) {
		// Starts with no cursor; rows only appear once filtering runs the query below.
		super(context, null, -1);
		this.context = context;
		this.condition = condition;
	}

	// Looks up customers whose phone number or name starts with the typed text
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	    // A provider installed with setFilterQueryProvider replaces the built-in search entirely.
	    if (getFilterQueryProvider() != null) {
	        return getFilterQueryProvider().runQuery(constraint);
	    }
	    
	    if (database == null){
	    	database = NoshListDatabaseHelper.getDatabase(context);
	    }

	    // A null constraint yields a null cursor, meaning no suggestions.
	    if (constraint != null){
	    	String [] projection = {"customerId as _id", "name", "email", "phonenumber", "countrycode"};
			String filter = constraint.toString();
			filter = filter.trim();
			// The trailing % turns LIKE into a prefix match, e.g. "555" becomes "555%".
			filter+="%";

			if (condition.equals("phonenumber LIKE ?")){
				// Strips the formatting that bindView adds, so a typed "(555) 12" becomes "55512%"
				// and matches digits-only stored numbers.
				if (filter.indexOf('(')!=-1)
					filter = filter.replace("(", "");
				if (filter.indexOf(')')!=-1)
					filter = filter.replace(") ", "").replace(")", "");
				if (filter.indexOf('-')!=-1)
					filter = filter.replace("-", "");
				// Grouping on name joined to phone collapses rows with the same name and number
				// into a single suggestion.
				String rawQuery = "SELECT DISTINCT (name || PHONENUMBER) as combine," +  
						" customerId as _id, name,email, phonenumber, countrycode FROM  CUSTOMER WHERE phonenumber LIKE ? group by combine";
				cursor = database.rawQuery(rawQuery, new String[] {filter});
			} else{
				if (condition.equals("name LIKE ?")) {
					SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
					if (filter.contains("\"")){
						filter = filter.replaceAll("\"", "\"\"");
					}
					
					String subquery1 = SQLiteQueryBuilder.buildQueryString(true, "CUSTOMER", projection, "name LIKE \"" + filter + "\" and phonenumber = \"\"", "name",
		                    "C_PK = min(C_PK)",
		                    null,
		                    null);
					String subquery2 = SQLiteQueryBuilder.buildQueryString(true, "CUSTOMER", projection, "name LIKE \"" + filter + "\" and phonenumber != \"\"", null,
		                    null,
		                    null,
		                    null);
		            
		            sqb.buildUnionQuery(new String[] {subquery1, subquery2}, "name", null);
		            // The filter is bound as a parameter, and results are ordered by name.
		            String rawQuery = "SELECT DISTINCT (name || PHONENUMBER) as combine, " +  
		            		"customerId as _id, name, email, phonenumber, countrycode FROM  CUSTOMER WHERE NAME LIKE ? group by combine order by name";
					cursor = database.rawQuery(rawQuery, new String[] {filter});
				}
			}
	        // Positions the cursor on its first row, if any.
	        if (cursor != null) {
	            cursor.moveToFirst();
	        }
	        return cursor;
	    }
	    return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Indexes follow the SELECT order: 2 is name, 4 is phone, 5 is country code.
		String name = cursor.getString(2);
		String phone = cursor.getString(4);
		String countrycode = cursor.getString(5);

		// A missing code falls back to 1, so such numbers get the local format below.
		if (countrycode == null || countrycode.isEmpty()){//set default to base app country code
			countrycode = "1";
		}
		TextView nameTextView = (TextView) view.findViewById(ResourceIds.customerName);
		nameTextView.setText(name);

		// Numbers shorter than ten characters, or the text "null", show an empty phone field.
		if (phone.length()>0 && phone.length() >=10 && !phone.equals("null")){
			if (countrycode.trim().equalsIgnoreCase("1")){
				// For "5551234567": '(' at 0 gives "(5551234567", ") " at 4 gives "(555) 1234567",
				// '-' at 9 gives "(555) 123-4567".
				StringBuffer phoneSB = new StringBuffer(phone);
				phoneSB.insert(0, '(');
				phoneSB.insert(4, ") ");
				phoneSB.insert(9, '-');
				String formatedPhone = new String(phoneSB);
				TextView phoneTextView = (TextView) view.findViewById(ResourceIds.customerPhone);
				phoneTextView.setText(formatedPhone);
			}else{//might be international
				// Parses "+" plus code plus digits, formats it internationally, then removes the
				// leading "+code " so only the national part shows; if parsing fails the raw
				// digits are shown.
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this.context);
				try {
					phone = phoneUtil.format(phoneUtil.parse("+"+countrycode + phone, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
					phone = phone.replace("+" + countrycode + " ", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextView phoneTextView = (TextView) view.findViewById(ResourceIds.customerPhone);
				phoneTextView.setText(phone);
			}
		}else{
			 TextView phoneTextView = (TextView) view.findViewById(ResourceIds.customerPhone);
			 phoneTextView.setText("");
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Not attached to the parent, since the list adds the row itself.
		return inflater.inflate(LayoutIds.customerSearchItem, parent, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (context instanceof AddPartyPrimary){
			AddPartyPrimary c = (AddPartyPrimary)context;
			if (c!=null){
				// The item is the adapter's cursor moved to the clicked row; column 1 holds the
				// customer id aliased as _id.
				Cursor cr = (Cursor)parent.getItemAtPosition(position);
				CustomerDao dao = new CustomerDao(context);
				// Loads the full stored record, so the email comes from the database rather than
				// from the cursor row.
				int customerPk = dao.findPkByCustomerId(cr.getString(1));
				Customer customer = dao.load(new Customer(customerPk));
				c.setCustomer(customer);
				String name = cr.getString(2);
				String phone = cr.getString(4);
				String email = customer.getEmail();
				c.getEmailEditText().setText(email);
				c.getNameAutoComplete().setText(name);
				EditText phonetext = c.getPhoneAutoComplete();
				
					if (phone != null && !phone.equals("null")) {
						phonetext.setText("");
						// Builds the text one character at a time, so any listeners on the field
						// are notified with every intermediate prefix.
						for (int i=0;i<phone.length();i++){
							phonetext.setText(phonetext.getText().toString()  +phone.charAt(i));
						}
					}
				// Moves focus to the footer once the fields are filled.
				c.getFooterView().requestFocus();
			}
		}
	}
}
