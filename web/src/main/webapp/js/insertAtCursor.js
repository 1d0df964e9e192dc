/*
 * insertAtCursor(el, text): inserisce text nella casella el alla posizione del cursore e invia
 * onChange al server. Lo richiamano (Clients.evalJavaScript) i popup di personalizzazione dopo la
 * scelta di una variabile (editCustomAlarm, editEvent, editMeasure, eventWriteActionPopup).
 */
function insertAtCursor(el, text) {
	if (!el)
		return;
	var start = el.selectionStart, end = el.selectionEnd;
	if (typeof start !== 'number') {
		start = end = el.value.length;
	}
	el.value = el.value.substring(0, start) + text + el.value.substring(end);
	el.selectionStart = el.selectionEnd = start + text.length;
	var w = zk.Widget.$(el);
	if (w && w.updateChange_)
		w.updateChange_();
}
