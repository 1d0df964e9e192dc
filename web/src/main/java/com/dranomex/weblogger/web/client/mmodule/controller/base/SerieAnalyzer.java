package com.dranomex.weblogger.web.client.mmodule.controller.base;

import com.dranomex.weblogger.web.client.ui.chart.SerieAnalysis;

import java.util.Collection;

import org.jfree.data.xy.XYDataset;

/**
 * Esta clase verifica un conjunto de datasets o un dataset.
 * <p>
 * La verificación es hecha punto por punto, determinando si el valor de un punto es un número finito o no.
 * <p>
 * Si el punto es finito, el contador total es incrementado.
 * <p>
 * Para cada dataset, un {@link SerieAnalysis} es retornado. Para más detalles sobre el tipo de análisis que es retornado puedes
 * ver {@link SerieAnalysis}.
 *
 */
public class SerieAnalyzer {
	
	private SerieAnalyzer() {}
	
	/**
	 * Verifica un dataset, realizando un análisis de los puntos que contiene.
	 * <p>
	 * Dentro de la función, el conteo es realizado punto por punto. En el caso de que un punto sea finito, entonces el
	 * contador total es incrementado.
	 * <p>
	 * Al final del algoritmo, un nuevo {@link SerieAnalysis} object es creado y retornado. Para más detalles acerca del tipo
	 * de análisis retornado vea {@link SerieAnalysis}.
	 * @param dataset El dataset a ser verificado.
	 * @return El análisis del dataset.
	 */
	public static SerieAnalysis analyze(XYDataset dataset) {
		int count = 0;
		// The max starts at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is the smallest
		// positive double. With no finite points these starting values are returned as min and
		// max, with count 0.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for(int s = 0; s < dataset.getSeriesCount(); s++) {
			int iStop = dataset.getItemCount(s);
			for(int i = 0; i < iStop; i++) {
				double value = dataset.getYValue(s, i);
				// Infinite and NaN values are left out of the count, min and max.
				if(Double.isInfinite(value) || Double.isNaN(value)) {
					continue;
				}
				min = min < value ? min : value;
				max = max > value? max : value;
				count++;
			}
		}
		return new SerieAnalysis(count, min, max);
	}
	
	/**
	 * Verifica un conjunto de datasets, realizando un análisis de los puntos que contienen.
	 * <p> 
	 * Para cada dataset, un {@link SerieAnalysis} es creado y el resultado es "mergeado" con un SerieAnalysis que se retornará a la salida del
	 * algoritmo.
	 * <p>
	 * Al final del algoritmo, un {@link SerieAnalysis} será creado con el valor máximo y mínimo agregado entre todos los SerieAnalysis
	 * y puntos analizados.
	 * @param datasets Un conjunto di dataset a ser verificado.
	 * @return El análisis del dataset.
	 */
	public static SerieAnalysis analyze(Collection<XYDataset> datasets) {
		int count = 0;
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for(XYDataset dataset: datasets) {
			SerieAnalysis analysis = analyze(dataset);
			// Datasets with no finite points are skipped, so their placeholder min and max never
			// enter the combined result.
			if(analysis.getCount() <= 0) {
				continue;
			}
			// Example: ranges [2, 5] and [-1, 3] combine to [-1, 5], and their counts are summed.
			min = min < analysis.getMin() ? min : analysis.getMin();
			max = max > analysis.getMax() ? max : analysis.getMax();
			count += analysis.getCount();
		}
		return new SerieAnalysis(count, min, max);
	}
	
}
