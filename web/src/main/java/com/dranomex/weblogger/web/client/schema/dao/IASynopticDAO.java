package com.dranomex.weblogger.web.client.schema.dao;

import com.dranomex.weblogger.web.client.jaxb.JAXBPersistManager;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.schema.iasynoptic.SynopticList;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IASynopticDAO extends BaseDAO<SynopticList>{

	private static final Logger logger = LoggerFactory.getLogger(IASynopticDAO.class);
	
	/**
	 * Lookup caches keyed by synoptic id and by "id;row;col". They must change in step with the
	 * root lists on every add and delete. Editing the lists returned by
	 * getSynoptic(...).getData().getPanel() directly bypasses them.
	 */
	private final Map<Integer, Synoptic> synopticCache = Maps.newHashMap();
	private final Map<String,Panel> panelCache = Maps.newHashMap();

	public IASynopticDAO(String filePath, JAXBPersistManager jaxbPersistManager) throws InvalidXmlConfigException{
		super(filePath, jaxbPersistManager);

		// If the file holds duplicate synoptic ids, the later one wins in the cache, but both stay
		// in the list.
		for (Synoptic syn : this.root.getSynoptic()){			
			this.initSynopticCache(syn);
		}
	}
	
	/**
	 * Restituisce il numero dei sinottici presenti sull'albero dell'xml
	 * @return
	 */
	public int getNumSynoptics(){
		return this.root.getSynoptic().size();
	}
	
	/**
	 * Restituisce la lista di tutti i sinottici presenti su quest'albero dell'xml
	 * ordinata per id del sinottico
	 * @return
	 */
	public List<Synoptic> 	getSynoptics(){
		// Returns a sorted immutable copy; the underlying list keeps file order.
		return new Ordering<Synoptic>() {
			@Override
			public int compare(Synoptic left, Synoptic right) {
				return Ints.compare(left.getId(), right.getId());
			}
		}.immutableSortedCopy(this.root.getSynoptic());
	}
	
	/**
	 * Restituisce il sinottico indicato dall'id
	 * @param synopticId
	 * @return
	 */
	public Synoptic getSynoptic(int synopticId){
		if(this.synopticCache.containsKey(synopticId)){
			return synopticCache.get(synopticId);
		}
		throw new IllegalArgumentException("Sinottico non trovato");
	}
	
	/**
	 * Cancella il sinottico indicato dall'id
	 * @param synopticId
	 */
	public void deleteSynoptic(int synopticId){
		for(Iterator<Synoptic> iterator = this.root.getSynoptic().iterator(); iterator.hasNext();){
			Synoptic syn = iterator.next();
			if(syn.getId()==synopticId){
				iterator.remove();
				// getPanels still finds the synoptic after iterator.remove because it reads
				// synopticCache, which is cleared only afterwards. Keep this order.
				for(Panel panel : this.getPanels(synopticId)){
					this.panelCache.remove(this.getPanelCacheId(syn.getId(),panel));
				}
				this.synopticCache.remove(synopticId);
				return;
			}
		}
		throw new IllegalArgumentException("Sinottico non trovato");
	}
	
	/**
	 * Aggiunge il sinottico all'albero dell'xml
	 * univocita' per id del sinottico
	 * @param synoptic sinottico da accodare alla lista dei sinottici
	 */
	public void addSynoptic(Synoptic synoptic){
		/* Verifico se l'id e' unico tra quelli esistenti*/
		if(this.synopticCache.containsKey(synoptic.getId())){
			throw new IllegalArgumentException("Id sinottico duplicato");
		}
		/* Accodo in memoria */
		this.root.getSynoptic().add(synoptic);
		
		/* Mantengo la struttura dell'xml in cache per l'accesso diretto tramite l'id */
		this.initSynopticCache(synoptic);
	}
	
	
	/**
	 * Restituisce la lista dei Panel del sinottico indicato
	 * @param synopticId
	 * @return
	 */
	public List<Panel> getPanels(int synopticId){
		// An immutable snapshot; adding or removing panels afterwards does not change it.
		return ImmutableList.copyOf(this.getSynoptic(synopticId).getData().getPanel());
	}
	
	/**
	 * Restituisce il panel del sinottico indicato con le coordinate fornite
	 * @param synopticId id del sinottico
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	public Panel getPanel(int synopticId,int rowNum,int colNum){
		// This scans the list instead of panelCache, so the first panel with matching coordinates
		// is returned.
		for (Panel panel : this.getSynoptic(synopticId).getData().getPanel()) {
			if(panel.getColNum() == colNum && panel.getRowNum() == rowNum){
				return panel;
			}
		}
		throw new IllegalArgumentException("Panel non trovato");
	}
	
	/**
	 * Indica se esiste un panel alle coordinate fornite sul sinottico indicato
	 * @param synopticId
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	public boolean existsPanel(int synopticId, int rowNum, int colNum){
		// Example key: synoptic 3, row 2, column 5 gives "3;2;5". An unknown synoptic returns
		// false instead of throwing.
		return this.panelCache.containsKey(this.getPanelCacheId(synopticId,rowNum,colNum));
	}
	
	/**
	 * Indica se esiste un panel alle coordinate del panel fornito sul sinottico indicato
	 * @param synopticId
	 * @param panel
	 * @return
	 */
	public boolean existsPanel(int synopticId, Panel panel){
		return this.panelCache.containsKey(this.getPanelCacheId(synopticId, panel));
	}

	/**
	 * Aggiunge il panel al sinottico, univocita' per coordinate di riga e colonna
	 * @param synopticId id del sinottico su cui aggiungere il panel
	 * @param panel panel da aggiungere al sinottico
	 */
	public void addPanel(int synopticId,Panel panel){
		/* Verifico se esiste un panel alle coordinate fornite */
		if(this.existsPanel(synopticId,panel)){
			throw new IllegalArgumentException("Coordinate Panel duplicate");
		}
		
		/* Accodo in memoria */
		this.getSynoptic(synopticId).getData().getPanel().add(panel);
		
		/* Mantengo la struttura dell'xml in cache per l'accesso diretto tramite le coordinate */
		this.panelCache.put(this.getPanelCacheId(synopticId, panel), panel);
	}
	
	/**
	 * Cancella il panel indicato
	 * @param synopticId id del sinottico
	 * @param panel panel da cancellare
	 */
	public void deletePanel(int synopticId,Panel panel){
		this.deletePanel(synopticId, panel.getRowNum(), panel.getColNum());
}
	
	/**
	 * Cancella il panel alle coordinate indicate sul sinottico indicato
	 * @param synopticId id del sinottico
	 * @param rowNum
	 * @param colNum
	 */
	public void deletePanel(int synopticId,int rowNum,int colNum){
		/* Verifico la presenza del panel alle coordinate fornite */
		if(this.existsPanel(synopticId,rowNum,colNum)){
			
			// Only the first panel at these coordinates is removed from the list.
			for(Iterator<Panel> iterator = this.getSynoptic(synopticId).getData().getPanel().iterator(); iterator.hasNext();){
				Panel panel = iterator.next();
				if(panel.getColNum() == colNum && panel.getRowNum() == rowNum){
					iterator.remove();
					
					/* Cancello la struttura dell'xml dalla cache per accesso diretto */
					this.panelCache.remove(this.getPanelCacheId(synopticId, rowNum, colNum));
					break;
				}
			}
		}else{
			throw new IllegalArgumentException("Panel non trovato");
		}	
	}

	/**
	 * Restituisce la lista delle celle libere (senza panel) sul sinottico indicato
	 * @param synopticId
	 * @return
	 */
	public List<Point> getFreeCells(int synopticId) {
		List<Point> cells = Lists.newArrayList();
		
		int numRows = this.getNumRows(synopticId);
		int numCols = this.getNumCols(synopticId);
		
		// Cells are 1-based. Point.x holds the row and Point.y the column. Example: window
		// 800x600, grid 100x100 gives 6 rows by 8 columns, so 48 cells minus those occupied.
		for(int rowNum=1;rowNum<=numRows;rowNum++){
			for(int colNum=1;colNum<=numCols;colNum++){
				if(!this.existsPanel(synopticId, rowNum, colNum)){			
					cells.add(new Point(rowNum,colNum));
				}
			}
		}
		return cells;
	}

	/**
	 * Restituisce il numero di righe del sinottico indicato
	 * @param synopticId
	 * @return
	 */
	public int getNumRows(int synopticId){
		Synoptic synoptic = this.getSynoptic(synopticId);
		// Integer division truncates a partial row. A grid height of zero throws
		// ArithmeticException.
		return synoptic.getWindowSize().getHeight()/synoptic.getGridSize().getHeight();
	}
	
	/**
	 * Restituisce il numero di colonne del sinottico indicato
	 * @param synopticId
	 * @return
	 */
	public int getNumCols(int synopticId){
		Synoptic synoptic = this.getSynoptic(synopticId);
		// Same truncation and zero rule as getNumRows, for width.
		return synoptic.getWindowSize().getWidth()/synoptic.getGridSize().getWidth();
	}
	
	/**
	 * Mantiene in cache i riferimenti agli elementi del sinottico, permette un accesso veloce
	 * @param syn
	 */
	private void initSynopticCache(Synoptic syn) {
		this.synopticCache.put(syn.getId(), syn);
		// Panels sharing coordinates overwrite each other in the cache; the last one wins.
		for(Panel panel : syn.getData().getPanel()){
			this.panelCache.put(this.getPanelCacheId(syn.getId(), panel), panel);
		}
	}
	
	private String getPanelCacheId(int synopticId, Panel panel){
		return this.getPanelCacheId(synopticId, panel.getRowNum(), panel.getColNum());
	}
	
	private String getPanelCacheId(int synopticId, int rowNum, int colNum){
		// The separator keeps keys distinct; without it, synoptic 1 at row 23 and synoptic 12 at
		// row 3 would collide.
		return synopticId+";"+rowNum+";"+colNum;
	}
}
