// The platform expense bill (FrmExpenseNew.modify): its status buttons, the dialog that adds a line
// and the pickers of its fields.

/** Only a draft (status 0) can be changed: the head of any other bill is read-only. */
function page_main(status) {
    if (Number(status) === 0)
        return;
    $('#search input').prop('readonly', true);
    $('#search select option:not(:selected)').prop('disabled', true);
    $('#search span.dialog').remove();
}

/** The status buttons post their status with the head form. */
function updateStatus() {
    showMsg('系统正在处理您的请求...');
}

/** Voids the bill once the user confirms. */
function cancelAlter(button) {
    if (!confirm('确定要作废该单据吗？'))
        return;
    $('<input type="hidden">').attr('name', button.name).val(button.value).appendTo(button.form);
    updateStatus();
    button.form.submit();
}

/** Opens the dialog of a new line. */
function appendBody() {
    $('#appendBodyHtml').show().find('input:first').focus();
}

/** Posts the new line of the dialog through form2. */
function submitAppendBody() {
    if (window.event)
        window.event.preventDefault();
    var dialog = $('#appendBodyHtml'), form = $('#form2');
    form.find('[name=billDate]').val(dialog.find('[name=Bill_date_]').val());
    form.find('[name=subject]').val(dialog.find('[name=Subject_]').val());
    form.find('[name=amount]').val(dialog.find('[name=Amount_]').val());
    form.find('[name=integral]').val(dialog.find('[name=Integral_]').val());
    form.find('[name=remark]').val(dialog.find('[name=Remark_]').val());
    form.find('[name=finish]').val(dialog.find('[name=Finish_]').prop('checked'));
    form.attr('action', 'FrmExpenseNew.appendBody')[0].submit();
}

function clickShowDateDialog(input) {
    showDateDialog(input);
}

function clickShowCusDialog(input) {
    showCusDialog(input);
}
