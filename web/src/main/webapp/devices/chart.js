/*
 * getChartSize(uuid), chiamata da VariableChartController e StatBlockController: invia
 * all'immagine del grafico l'evento onGetChartSize con le dimensioni ("larghezza altezza") del
 * suo contenitore, sulle quali il server disegna il grafico.
 */
window.getChartSize = function (uuid) {
	var n = document.getElementById(uuid), p = n.parentNode;
	zAu.send(new zk.Event(zk.Widget.$(n), 'onGetChartSize', p.offsetWidth + ' ' + p.offsetHeight));
};
