// Stand-in for the framework's client script: the functions that pages call, in plain jQuery. The
// selection dialogs are not rebuilt: a picker asks for the code, month or date and writes it into
// its field.

/** Submits the form, posting opera as the action (submit when none is given). */
function submitForm(formId, opera) {
    var form = $('#' + formId);
    form.find('input[type=hidden][name=opera]').remove();
    $('<input type="hidden" name="opera">').val(opera || 'submit').appendTo(form);
    form[0].submit();
}

/** Asks the question of config; on yes runs config.confirm. */
function AlertByConfig(config) {
    if (confirm((config.title ? config.title + '\n' : '') + (config.message || '')) && config.confirm)
        config.confirm();
}

/** Shows a message at the top of the page. */
function showMsg(text) {
    var box = $('div.message');
    if (box.length === 0)
        box = $('<div class="message"></div>').insertBefore('main');
    box.text(text);
}

/** Runs the step at the address; the step sends the page on. */
function callForm(url) {
    location.href = url;
}

/** Marks the row last opened from this page and brings it into view on the way back. */
function trPosition() {
    var key = 'trPosition:' + location.pathname;
    var row = sessionStorage.getItem(key) ? document.getElementById(sessionStorage.getItem(key)) : null;
    if (row) {
        row.style.background = '#ffd';
        row.scrollIntoView({ block: 'center' });
    }
    $('table').on('click', 'tr[id]', function () {
        sessionStorage.setItem(key, this.id);
    });
}

/** A click on a table row checks or clears the row's checkbox. */
function trCheck() {
    toggleCheckOn('table tr');
}

/** A click on a block checks or clears the block's checkbox. */
function blockCheck() {
    toggleCheckOn('.chunkItem');
}

function toggleCheckOn(selector) {
    $(document).on('click', selector, function (e) {
        if ($(e.target).closest('a,input,select,button,label,textarea').length)
            return;
        var box = $(this).find('input[type=checkbox]').first();
        box.prop('checked', !box.prop('checked'));
    });
}

/** Clearing a field clears the hidden values kept beside it. */
function clearNearHidden() {
    $(document).on('change', 'input:not([type=hidden])', function () {
        if (this.value === '')
            $(this).siblings('input[type=hidden]').val('');
    });
}

/** Shows or hides the element of the id. */
function displaySwitchID(id) {
    $('#' + id).toggle();
}

/** Asks for the value of a picker's field; a value that does not match the pattern is refused. */
function pickValue(input, title, pattern) {
    var value = prompt(title, input.value);
    if (value === null)
        return;
    value = value.trim();
    if (value !== '' && pattern && !pattern.test(value)) {
        alert(title);
        return;
    }
    input.value = value;
    // the name shown beside a code is the old one's: the page shows the new name once saved
    $(input).nextAll('span:not(.dialog)').first().text('');
    $(input).nextAll('input[name="' + input.name + '_name"]').val('');
    $(input).trigger('change');
}

function showCusDialog(input) {
    pickValue(input, '客户代码');
}

function showsaOurInfoDialog(input) {
    pickValue(input, '帐套代码');
}

function showYMDialog(input) {
    pickValue(input, '年月（yyyyMM）', /^\d{6}$/);
}

function showDateDialog(input) {
    pickValue(input, '日期（yyyy-MM-dd）', /^\d{4}-\d{2}-\d{2}$/);
}

// Each field that names a dialog ("name[,argument...]") gets a picker icon that calls it.
$(function () {
    $('[data-dialog]').each(function () {
        var input = this;
        var args = input.getAttribute('data-dialog').split(',');
        $('<span class="dialog"><img alt="…" title="选择" style="cursor: pointer"></span>')
            .insertAfter(input).find('img').on('click', function () {
                window[args[0]].apply(null, [input].concat(args.slice(1)));
            });
    });
});
