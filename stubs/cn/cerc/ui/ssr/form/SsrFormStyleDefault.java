// Stand-in for the framework's default style of form fields: builds the fields a form shows.
package cn.cerc.ui.ssr.form;

public class SsrFormStyleDefault {

    public FormStringField getString(String title, String field) {
        return new FormStringField(title, field);
    }

    public FormStringField getNumber(String title, String field) {
        return new FormStringField(title, field);
    }

    /** A field kept in the form but not shown. */
    public FormStringField getHiddenField(String title, String field) {
        return new FormStringField(title, field, true);
    }

    public FormDatetimeField getDate(String title, String field) {
        return new FormDatetimeField(title, field, DatetimeKindEnum.Date);
    }

    public FormDatetimeField getDatetime(String title, String field) {
        return new FormDatetimeField(title, field, DatetimeKindEnum.Datetime);
    }

    public FormDateRangeField getDateRange(String title, String beginField, String endField) {
        return new FormDateRangeField(title, beginField, endField);
    }

    /** A code chosen through the dialog named (its first name), with its name. */
    public FormCodeNameField getCodeName(String title, String field, String... dialog) {
        return new FormCodeNameField(title, field, dialog.length > 0 ? dialog[0] : null);
    }

    public FormBooleanField getBoolean(String title, String field) {
        return new FormBooleanField(title, field);
    }

    public FormSearchTextButton getSearchTextButton() {
        return new FormSearchTextButton();
    }

    public FormSubmitButton getSubmitButton() {
        return new FormSubmitButton();
    }
}
