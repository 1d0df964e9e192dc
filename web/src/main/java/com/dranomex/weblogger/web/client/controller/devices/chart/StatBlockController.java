/*
 * A ZK controller that draws a bar chart image from the latest buffered values of a list of
 * variables. AddVariableEvent replaces the builder's variable list. That event, the create button
 * and onOK only ask the client, through JavaScript, for the image size. Drawing happens when
 * onGetChartSize arrives on statBlockImage: the size is parsed into the builder, which reads
 * current values from DataBuffer, pairs them into bars and renders a PNG as the image content. The
 * save button downloads whatever image is currently shown.
 */
package com.dranomex.weblogger.web.client.controller.devices.chart;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.chart.VariableChartBuilderException;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.encoders.EncoderUtil;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.image.AImage;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Image;

@Controller
@ZkController(name = "statBlockCtl")
public class StatBlockController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(StatBlockController.class);
	
	/**
	 * Receives the rendered PNG. Its uuid is passed to the client-side size request, and its
	 * content is what onSaveChart downloads.
	 */
	@ZkComponent
	private Image statBlockImage;

	/**
	 * Fallback size in pixels, used when the client's size string cannot be parsed.
	 */
	private static final int MIN_WIDTH  = 100;
	private static final int MIN_HEIGHT = 100;
	
	/**
	 * One builder lasts for the controller's lifetime, so each event overwrites only the size or
	 * the variables it carries.
	 */
	private StatBlockBuilder builder;

	/**
	 * Default Constructor.
	 */
	public StatBlockController() {
		builder         = new StatBlockBuilder();
	}

	/*
	 * ============================ INITIALIZATION =============================
	 */

	@PostConstruct
	private void initialize() {
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}

	/**
	 * Gestione dell'evento con le dimensioni del grafico ("larghezza altezza") inviate dal client.
	 * 
	 * @param event
	 */
	@ZkEvent(id="statBlockImage", event="onGetChartSize")
	public void onGetChartSize (Event event) {
		// Expects "width height", each optionally ending in px in any case; for example, "640px
		// 480PX" gives 640 by 480. Any failure, including a missing second part, sets both
		// dimensions to the minimums even if width was already parsed, and the chart is drawn
		// anyway.
		logger.debug("Ricevute dimensioni grafico: {}" , event.getData());
		try {
			String data = event.getData().toString();
			String[] dataParts = data.split(" ");
			String w = dataParts[0].trim().toUpperCase();
			if (w.endsWith("PX")) {
				w = w.substring(0, w.length() - 2);
			}
			builder.setWidth(Integer.parseInt(w));
			String h = dataParts[1].trim().toUpperCase();
			if (h.endsWith("PX")) {
				h = h.substring(0, h.length() - 2);
			}
			builder.setHeight(Integer.parseInt(h));
		} catch (Exception e) {
			logger.error("Errore nel calcolo delle dimensioni del grafico", e);
			builder.setWidth(MIN_WIDTH);
			builder.setHeight(MIN_HEIGHT);
		}
		createChart();
	}

	/**
	 * Richiede al client le dimensioni del grafico tramite JavaScript.
	 */
	@ZkEvents(events = {
					  @ZkEvent(id = "createChartButton"),
					  @ZkEvent(event = "onOK")
					  })
	public void onCreateChart() {
		logger.debug("Richiesta creazione grafico tramite chiamata JS");
		// The chart is drawn only when the onGetChartSize event comes back for this image.
		Clients.evalJavaScript("getChartSize('" + statBlockImage.getUuid() + "');");
	}

	@ZkEvent(event = AddVariableEvent.NAME)
	public void addVariables(AddVariableEvent event) {
		List<String> vars = event.getData();
		
		logger.debug("Aggiunta di {} nuove variabili al grafico", vars != null ? vars.size() : 0);
		
		// A null list leaves the previous variables and image unchanged.
		if (vars == null) return;
		
		// Replaces the builder's variable list with the event's list rather than extending it.
		builder.setVariables(vars);
		
		this.onCreateChart();
	}
	
	/**
	 * Scarica l'immagine corrente del grafico come file PNG.
	 */
	@ZkEvent(id = "saveChartButton")
	public void onSaveChart() {
		logger.debug("Salvataggio del grafico");
		// There is nothing to download before the first successful render or after a failed one,
		// because createChart clears the content on error.
		if (statBlockImage.getContent() == null) {
			logger.debug("Nessun grafico da salvare");
			return;
		}
		Filedownload.save(statBlockImage.getContent().getByteData(), "image/png", "chart.png");
	}

	/**
	 * Genera l'immagine del grafico e la imposta sul componente.
	 */
	private void createChart() {
		logger.debug("Creazione grafico");
		try {
			// Values are re-read on every render, so each image reflects the buffer at that
			// moment.
			BufferedImage bi = builder.toBufferedImage();
			
			byte[] bytes = EncoderUtil.encode(bi, "png", true);
			statBlockImage.setContent(new AImage("chartImage", bytes));

		} catch (VariableChartBuilderException vcbe) {
			logger.error("Errore nell'elaborazione del grafico", vcbe);
			// toBufferedImage wraps all of its failures in this exception, and its message is what
			// the box shows.
			MessageBoxUtil.showError(vcbe.getMessage());
			// Clearing the content stops a stale chart from being saved after a failed render.
			statBlockImage.setContent((AImage)null);
		} catch (Exception e) {
			logger.error("Errore nell'elaborazione del grafico", e);
			MessageBoxUtil.showError("devices.chart.errMsg.generic");
			statBlockImage.setContent((AImage)null);
		}
	}


	/**
	 * Holds the target size and variable ids, and turns the ids' latest buffered values into a bar
	 * chart image. Width and height are 0 until they are set.
	 */
	private static class StatBlockBuilder {

		private static final Color COLOR = new Color(192, 0, 0);

		private static final Font AXIS_LABEL_FONT = new Font("SansSerif", Font.BOLD, 13);

		private static final Font AXIS_TICK_FONT = new Font("SansSerif", Font.BOLD, 11);
		
		private static final Stroke LINE_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
		private static final Logger logger = LoggerFactory.getLogger(StatBlockBuilder.class);
		
		
		/**
		 * Ids in display order. After updateSeries, data holds one value per id at the same index.
		 */
		private List<String> globalIds = new ArrayList<String>();
		private List<Double> data = new ArrayList<Double>();
		private final XvarService       xvarService;
		private final XmodService       xmodService;
		
		private int width;
		private int height;
		
		public StatBlockBuilder() {
			xvarService = WebLoggerRegistry.get(XvarService.class);
			xmodService = WebLoggerRegistry.get(XmodService.class);
		}

		
		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}
		/**
		 * @param width the width to set
		 */
		public void setWidth(int width) {
			this.width = width;
		}
		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}
		/**
		 * @param height the height to set
		 */
		public void setHeight(int height) {
			this.height = height;
		}
		
		/**
		 * Stores the caller's list reference without copying it.
		 */
		public void setVariables(List<String> globalIds) {
			logger.debug("Settate {} variabili", globalIds != null ? globalIds.size() : -1);
			this.globalIds = globalIds;
		}
		
		/**
		 * Refreshes the values, builds the chart and draws it at the current width and height. Any
		 * exception inside is logged and rethrown as VariableChartBuilderException with the
		 * message "Error".
		 */
		public BufferedImage toBufferedImage() throws VariableChartBuilderException {
			logger.debug("Generazione grafico");
			logger.debug("Creazione grafico per {} variabili, width {}, height {}", globalIds.size(), width, height);
			
			try {
				updateSeries();
				
				JFreeChart chart = createChart();
				
				return chart.createBufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB, null);
			} catch (Exception e) {
				logger.error("Errore nell'elaborazione del grafico", e);
				throw new VariableChartBuilderException("Error", e);
			}
		}
		
		/**
		 * Aggiorna la serie di dati a partire dalla cache degli ultimi valori acquisiti
		 * delle variabili. I valori non numerici o non disponibili valgono 0.
		 * 
		 * @throws SQLException
		 */
		private void updateSeries() throws SQLException {
			// Rebuilds data from scratch with one entry per id, in id order. An id gets 0 when its
			// lookup throws, returns null or holds a non-numeric value; for example, ids a = 2.5,
			// b missing and c = "x" give [2.5, 0.0, 0.0].
			logger.debug("Aggiornamento dataset per {} dati", globalIds.size());
			

			DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
			Data varData;

			data.clear();
			
			int i = 0;
			for (final String globalId : globalIds) {
				varData = null;
				try {
					varData = buffer.getData(globalId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (varData != null && varData.getValue() instanceof Number) {
					final Number value = (Number)varData.getValue();
					data.add(i, value.doubleValue());
				}
				else 
					data.add(i, 0d);
				i++;
			}
		}
		
		/**
		 * Per ogni coppia di valori consecutivi aggiunge al dataset il maggiore dei due.
		 */
		private CategoryDataset createXYDataset() {
			// Walks data two values at a time and adds one bar per pair holding the larger value,
			// in series 0, keyed by the pair's first index. For example, [1, 3, 5, 2, 4] gives bar
			// 0 = 3 and bar 2 = 5. An unpaired last value is not shown, and fewer than two values
			// give an empty dataset.
			logger.debug("Creazione HistogramDataset");
			
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int i = 0; i < data.size()-1; i+=2) {
				double v1 = data.get(i);
				double v2 = data.get(i+1);
				double v = v2 > v1 ? v2 : v1;
				dataset.addValue(v, Integer.valueOf(0), Integer.valueOf(i));
				
			}
		
			return dataset;
		
		}
		
		
		
		private JFreeChart createChart() {
			logger.debug("Generazione grafico");
			
			// Legend off, tooltips on, no URLs; the title and axis labels are fixed text.
			JFreeChart jfreechart = ChartFactory.createBarChart("VibroSens FFT", "Frequency (0-3200 Hz)", "Amplitude" , createXYDataset(), PlotOrientation.VERTICAL, false, true, false);
			
			jfreechart.setBackgroundImageAlpha(0.7f);
			jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 200));
			
			CategoryPlot cplot = jfreechart.getCategoryPlot();
			cplot.setBackgroundPaint(SystemColor.inactiveCaption);
			
			((BarRenderer)cplot.getRenderer()).setBarPainter(new StandardBarPainter());
	        
			// Series 0 is the only series createXYDataset adds, so this colours every bar, which
			// the StandardBarPainter set above draws flat.
			BarRenderer r = (BarRenderer) jfreechart.getCategoryPlot().getRenderer();
	        r.setSeriesPaint(0, Color.blue.darker());
			
			return jfreechart;
		}
		

		private void customizePlot(XYPlot xyPlot) {
			xyPlot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
			
			xyPlot.setBackgroundAlpha(0.7f);
			xyPlot.setForegroundAlpha(0.7f);
			
			xyPlot.setDomainGridlinePaint(Color.lightGray);
			xyPlot.setRangeGridlinePaint(Color.lightGray);
		}

	}
}
