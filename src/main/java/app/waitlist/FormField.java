/*
 * Pairs one Android form widget with a string value and a type tag naming which kind of widget it
 * holds. Each constructor fills exactly one widget field and leaves the others null, so callers
 * read getType first and then call the matching getter.
 */
package app.waitlist;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class FormField {

    private Button button;
    private EditText editText;
    private RadioButton radioButton;
    private String value;
    private String type;
    private TextView textView;
    private AutoCompleteTextView autoCompleteText;

    /**
     * The tag is fixed per constructor: "textView", "radio", "button", "autoText" or "editText",
     * and code that compares getType must use these exact strings.
     */
    public FormField(TextView t,String value){
        this.textView = t;
        this.value = value;
        this.type = "textView";
    }
    public AutoCompleteTextView getAutoCompleteText() {
        return autoCompleteText;
    }

    public Button getButton() {
        return button;
    }

    public String getType() {
        return type;
    }

    public EditText getEditText() {
        return editText;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public TextView getTextView() {
        return textView;
    }

    public String getValue() {
        return value;
    }

    public FormField(RadioButton b, String value){
        this.radioButton = b;
        this.value = value;
        this.type = "radio";
    }
    public FormField(Button b, String value){
        this.button = b;
        this.value = value;
        this.type = "button";
    }

    /**
     * Java picks the overload from the argument's compile-time type, so an AutoCompleteTextView
     * passed as an EditText or TextView variable gets the "editText" or "textView" tag.
     */
    public FormField(AutoCompleteTextView t,String value){
        this.autoCompleteText = t;
        this.value = value;
        this.type = "autoText";
    }
    public FormField(EditText e,String value){
        this.editText = e;
        this.value = value;
        this.type = "editText";
    }

}
