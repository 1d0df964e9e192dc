package com.dranomex.weblogger.web.client.util;

/**
 * Classe che gestisce un pool di oggetti, bilanciando in automatico l'utilizzo di tali oggetti.
 * <p>
 * Esempio di utilizzo:
 * <pre>
 * Widget w1, w2, w3, w4;
 *
 * PoolPicker&lt;Widget&gt; pool = new PoolPicker&lt;Widget&gt;(new Widget[] {w1, w2, w3, w4});
 *
 * while(true) {
 *   Widget wrk = pool.pick();
 *   wrk.doSomething();
 *   pool.release(wrk); //la release va fatta da chi ha fatto pick
 * }
 * </pre>
 */
public class PoolPicker<T> {
	
	/**
	 * These are parallel arrays: useCount[i] is the number of picks of pool[i] not yet released.
	 */
	private T[] pool;
	private int[] useCount;
	
	/**
	 * The pool stays null until setPool is called; pick and release fail before that.
	 */
	public PoolPicker(){
		
	}
	
	public PoolPicker(T[] objects) {
		if (objects.length <= 0) {
			throw new IllegalArgumentException("Il pool non contiene elementi");
		}
		this.pool = objects;
		this.useCount = new int[pool.length];
	}
	
	public void setPool(T[] objects){
		if (objects.length <= 0) {
			throw new IllegalArgumentException("Il pool non contiene elementi");
		}
		// Replacing the pool resets every count, so picks still outstanding are no longer tracked.
		this.pool = objects;
		this.useCount = new int[pool.length];
	}
	
	/**
	 * This picks the least-used element, and ties go to the lowest index: counts {1,0,0} give
	 * index 1.
	 */
	public T pick() {
		int minPos = 0;
		int minValue = useCount[0];
		for (int i=1; i < useCount.length; i++) {
			if (useCount[i] < minValue) {
				minValue = useCount[i];
				minPos = i;
			}
		}
		useCount[minPos]++;
		return pool[minPos];
	}
	
	/**
	 * Only the first element equal to obj is decremented; objects not in the pool are ignored.
	 */
	public void release(T obj) {
		for(int i=0; i < pool.length; i++){
			if(pool[i].equals(obj)){
				useCount[i]--;
				break;
			}
		}
	}
}
