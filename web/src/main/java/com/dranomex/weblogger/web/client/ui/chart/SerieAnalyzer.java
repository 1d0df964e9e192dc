/*
 * Computes how many finite Y values a chart series has, with their minimum and maximum. It works
 * on one series or on a group of series taken together, and the group version reuses the
 * single-series scan.
 */
package com.dranomex.weblogger.web.client.ui.chart;

import java.util.Collection;

import org.jfree.data.xy.XYDataset;

/**
 * Classe di utilita' per l'analisi di una VariableChartSerie.
 *
 */
public class SerieAnalyzer {
	private SerieAnalyzer() { }

	public static SerieAnalysis analyze(VariableChartSerie serie) {
		// These start as sentinels. When there are no finite values, count stays 0, min stays
		// Double.MAX_VALUE and max stays -Double.MAX_VALUE.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int count = 0;
		XYDataset dataset = serie.getDataset();
		for(int s = 0; s < dataset.getSeriesCount(); s++) {
            int iStop = dataset.getItemCount(s);
            for (int i = 0; i < iStop; i++) {
                double value = dataset.getYValue(s, i);
                if(!Double.isInfinite(value) && !Double.isNaN(value)) {
					min = min < value ? min : value;
					max = max > value ? max : value;
					count++;
				}
            }
        }
		return new SerieAnalysis(count, min, max);
	}

	public static SerieAnalysis analyze(Collection<VariableChartSerie> series) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int count = 0;
		for(VariableChartSerie serie : series) {
			SerieAnalysis sa = analyze(serie);
			// Series with no finite values are skipped so their sentinel bounds cannot widen the
			// combined range.
			if(sa.getCount() <= 0) continue;
			min = min < sa.getMin() ? min : sa.getMin();
			max = max > sa.getMax() ? max : sa.getMax();
			count += sa.getCount();
		}
		return new SerieAnalysis(count, min, max);
	}
}
