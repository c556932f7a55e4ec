// Client functions of the avk.webcomponents4 components.
//
// Page layout (WServlet): <form name='mainForm' method='POST'> holds the hidden fields
// '_target' and 'rtarget', the component fields (named c<systemId>_<field>) and an
// <iframe name='xframe'>. initialize(), WWindow_refresh() and the globals wxclose,
// wxrefresh and wnd are written by WServlet into each page and are not defined here.
// Every function here is global, so another window can call it through
// window.open('', name).F(...).

// ---- common helpers ----------------------------------------------------------------------

// Submit handlers registered by WComponent_addSubmitHandler: [functionName, parameter] pairs.
var WComponent_submitHandlers = [];

function WComponent_form() {
  return document.forms['mainForm'];
}

function WComponent_field(name) {
  var form = WComponent_form();
  return form ? form.elements[name] : null;
}

function WComponent_setField(name, value) {
  var field = WComponent_field(name);
  if (field) field.value = value;
}

// Runs the registered submit handlers; false as soon as one of them returns false.
function WComponent_runSubmitHandlers() {
  for (var i = 0; i < WComponent_submitHandlers.length; i++) {
    var handler = WComponent_submitHandlers[i];
    var fn = window[handler[0]];
    if (typeof fn == 'function' && fn(handler[1]) === false) return false;
  }
  return true;
}

// Submits mainForm to target (null: this window; 'xframe': the hidden frame; otherwise a
// window name), then clears _target, the form target and the given trigger fields, so that a
// page that stays (submit into xframe or another window) does not send them again.
function WComponent_submit(target, triggerFields) {
  var form = WComponent_form();
  var name = (target == null) ? '' : target;
  form.elements['_target'].value = name;
  form.target = name;
  form.submit();
  form.elements['_target'].value = '';
  form.target = '';
  if (triggerFields) {
    for (var i = 0; i < triggerFields.length; i++) WComponent_setField(triggerFields[i], '');
  }
}

// Written inline by WComponent.writeAddSubmitHandler: fn(param) runs before a validated submit.
function WComponent_addSubmitHandler(fn, param) {
  WComponent_submitHandlers.push([fn, param]);
}

// ---- WButton -----------------------------------------------------------------------------

function WButton_onClick(clickField, target, validateOnSubmit, message) {
  if (message != null && !confirm(message)) return;
  if (validateOnSubmit && !WComponent_runSubmitHandlers()) return;
  WComponent_setField(clickField, '1');
  WComponent_submit(target, [clickField]);
}

// ---- WTextBox ----------------------------------------------------------------------------

// Submit handler of a required text box.
function WTextBox_checkRequired(fieldName) {
  var field = WComponent_field(fieldName);
  if (!field) return true;
  if (field.value.replace(/^\s+|\s+$/g, '') == '') {
    alert('Please fill in the required field.');
    try { field.focus(); } catch (e) { }
    return false;
  }
  return true;
}

// Sets the field without submitting (called as wnd.WTextBox_setValue from another page).
function WTextBox_setValue(fieldName, value) {
  WComponent_setField(fieldName, value);
}

// ---- WCheckBox ---------------------------------------------------------------------------

function WCheckBox_onClick(clickedField) {
  WComponent_setField(clickedField, '1');
  WComponent_submit(null, [clickedField]);
}

// ---- WComboBox ---------------------------------------------------------------------------

// The option values are item indices; the select itself is submitted with the form.
function WComboBox_onChange(selectName, hasListeners, firedField) {
  if (!hasListeners) return;
  WComponent_setField(firedField, '1');
  WComponent_submit(null, [firedField]);
}

// ---- WGrid -------------------------------------------------------------------------------

function WGrid_onClick(rowField, rowIndex, colField, colIndex, target, validateOnSubmit) {
  if (validateOnSubmit && !WComponent_runSubmitHandlers()) return;
  WComponent_setField(rowField, rowIndex);
  WComponent_setField(colField, colIndex);
  WComponent_submit(target, [rowField, colField]);
}

// ---- WPageBar ----------------------------------------------------------------------------

function WPageBar_onClick(itemField, index, target) {
  WComponent_setField(itemField, index);
  WComponent_submit(target, [itemField]);
}

// ---- WTabBox -----------------------------------------------------------------------------

function WTabBox_onClick(clickField, index) {
  WComponent_setField(clickField, index);
  WComponent_submit(null, [clickField]);
}

// ---- WTree -------------------------------------------------------------------------------

// The server expects the visible index of the node, which is the row's index in the tree table.
function WTree_onClick(selectionField, rowId) {
  var row = document.getElementById(rowId);
  if (!row) return;
  WComponent_setField(selectionField, row.rowIndex);
  WComponent_submit(null, [selectionField]);
}

// Folds or unfolds a branch. Row ids are <prefix><i>_<j>_..., so the rows of a branch's
// subtree are the following rows whose id starts with the branch row's id.
function WTree_flip(rowId) {
  var row = document.getElementById(rowId);
  var img = document.getElementById(rowId + 'img');
  if (!row) return;
  var open = !img || img.src.indexOf('plus.gif') < 0;
  if (img) img.src = open ? 'WTree/plus.gif' : 'WTree/minus.gif';
  var rows = row.parentNode.rows;
  var skipPrefix = null;
  for (var i = row.sectionRowIndex + 1; i < rows.length; i++) {
    var r = rows[i];
    if (!r.id || r.id.indexOf(rowId) != 0) break;
    if (open) {
      r.style.display = 'none';
    } else {
      // unfolding shows the subtree, except the contents of branches that stay folded
      if (skipPrefix != null && r.id.indexOf(skipPrefix) == 0) continue;
      skipPrefix = null;
      r.style.display = '';
      var rImg = document.getElementById(r.id + 'img');
      if (rImg && rImg.src.indexOf('plus.gif') >= 0) skipPrefix = r.id;
    }
  }
}

// ---- WDateBox ----------------------------------------------------------------------------

var WDateBox_months = ['January', 'February', 'March', 'April', 'May', 'June', 'July',
  'August', 'September', 'October', 'November', 'December'];
var WDateBox_days = ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday'];

function WDateBox_pad(value, length) {
  var s = '' + value;
  while (s.length < length) s = '0' + s;
  return s;
}

// Formats a Date with a java.text.SimpleDateFormat pattern (letters y M d H h k K m s S a E;
// 'quoted' text is copied; other characters are copied as they are).
function WDateBox_format(date, pattern) {
  if (pattern == null || pattern == '' || pattern == 'null') pattern = 'MM/dd/yy HH:mm:ss';
  var out = '';
  var i = 0;
  while (i < pattern.length) {
    var c = pattern.charAt(i);
    if (c == "'") {
      var end = pattern.indexOf("'", i + 1);
      if (end < 0) end = pattern.length;
      out += (end == i + 1) ? "'" : pattern.substring(i + 1, end);
      i = end + 1;
      continue;
    }
    var n = 1;
    while (i + n < pattern.length && pattern.charAt(i + n) == c) n++;
    i += n;
    var h = date.getHours();
    switch (c) {
      case 'y': out += (n == 2) ? WDateBox_pad(date.getFullYear() % 100, 2) : WDateBox_pad(date.getFullYear(), n); break;
      case 'M':
        if (n >= 4) out += WDateBox_months[date.getMonth()];
        else if (n == 3) out += WDateBox_months[date.getMonth()].substring(0, 3);
        else out += WDateBox_pad(date.getMonth() + 1, n);
        break;
      case 'd': out += WDateBox_pad(date.getDate(), n); break;
      case 'H': out += WDateBox_pad(h, n); break;
      case 'k': out += WDateBox_pad(h == 0 ? 24 : h, n); break;
      case 'h': out += WDateBox_pad(h % 12 == 0 ? 12 : h % 12, n); break;
      case 'K': out += WDateBox_pad(h % 12, n); break;
      case 'm': out += WDateBox_pad(date.getMinutes(), n); break;
      case 's': out += WDateBox_pad(date.getSeconds(), n); break;
      case 'S': out += WDateBox_pad(date.getMilliseconds(), n); break;
      case 'a': out += (h < 12) ? 'AM' : 'PM'; break;
      case 'E': out += (n >= 4) ? WDateBox_days[date.getDay()] : WDateBox_days[date.getDay()].substring(0, 3); break;
      default: for (var j = 0; j < n; j++) out += c;
    }
  }
  return out;
}

function WDateBox_onNow(fieldName, javaFormat) {
  WComponent_setField(fieldName, WDateBox_format(new Date(), javaFormat));
}

function WDateBox_onMidnight(fieldName, javaFormat) {
  var d = new Date();
  d.setHours(0, 0, 0, 0);
  WComponent_setField(fieldName, WDateBox_format(d, javaFormat));
}

// ---- WMaximizer --------------------------------------------------------------------------

function WMaximizer_maximize(tableId) {
  var t = document.getElementById(tableId);
  if (!t) return;
  t.style.position = 'absolute';
  t.style.left = '0px';
  t.style.top = '0px';
  t.style.zIndex = '100';
  t.style.width = '100%';
  t.style.height = '100%';
  window.scrollTo(0, 0);
}

// Restores the size the table was rendered with (width/height may be '' or 'null').
function WMaximizer_minimize(tableId, width, height) {
  var t = document.getElementById(tableId);
  if (!t) return;
  t.style.position = '';
  t.style.left = '';
  t.style.top = '';
  t.style.zIndex = '';
  t.style.width = '';
  t.style.height = '';
  if (width != null && width != '' && width != 'null') t.setAttribute('width', width);
  else t.removeAttribute('width');
  if (height != null && height != '' && height != 'null') t.setAttribute('height', height);
  else t.removeAttribute('height');
}

// ---- WHelpBox ----------------------------------------------------------------------------

// onFocus of an input with help text: shows the text in the page's WHelpBox, if any.
function WHelpBox_show(text) {
  var div = document.getElementById('WHelpBox_div');
  if (div) div.textContent = (text == null) ? '' : text;
}

// ---- WProgress ---------------------------------------------------------------------------
// Called from the progress page in xframe as window.open('', name).WProgress_...(...).

function WProgress_show(tableId, width, height) {
  var t = document.getElementById(tableId);
  if (!t) return;
  if (width != null) t.style.width = width + 'px';
  if (height != null) t.style.height = height + 'px';
  t.style.display = '';
}

function WProgress_report(divId, message) {
  var div = document.getElementById(divId);
  if (div) div.textContent = (message == null) ? '' : message;
}

// Processing is complete: hide the progress box and reload this window to show the result.
function WProgress_refresh() {
  var divs = document.getElementsByTagName('div');
  for (var i = 0; i < divs.length; i++) {
    if (divs[i].className == 'WProgress_text') {
      var t = divs[i];
      while (t && t.tagName != 'TABLE') t = t.parentNode;
      if (t) t.style.display = 'none';
    }
  }
  if (typeof WWindow_refresh == 'function') WWindow_refresh();
  else window.location.href = window.location.pathname + window.location.search;
}
