package com.dranomex.weblogger.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Questa classe permette di suddividere un file in più parti.
 */
public class FileSplitter
{
	private final static Logger logger = LoggerFactory.getLogger(FileSplitter.class);
	/** Dimensione del buffer di lettura/scrittura */
	protected final static int BUF_SIZE = 100 * 1024; // 100K
	
	/** File sorgente per il programma */
	protected File src;
	
	
	/**
	 * Costruttore, inizializza la classe con il riferimento al file sorgente (<code>src</code>),
	 * che sarà quello oggetto del trattamento.
	 * 
	 * @param src File sorgente.
	 */
	public FileSplitter(File src)
	{
		this.src = src;
	}
	

	/**
	 * Controlla se è necessario suddividere il file.
	 * 
	 * @param maxChunkSize Indica la dimensione massima desiderata per ciascun file
	 * @return Restituisce <code>true</code> se è necessario suddividere il file,
	 *         <code>false</code> altrimenti.
	 */
	public boolean isSplitNeeded(int maxChunkSize)
	{
		// A file exactly maxChunkSize long needs no split.
		long srcFileLength = src.length();
		
		return (srcFileLength > maxChunkSize);
	}
	
	
	/**
	 * Suddivide il file in più parti e lo salva nella stessa directory
	 * del file sorgente.
	 * 
	 * @param maxChunkSize Indica la dimensione massima desiderata per ciascun file
	 * @throws IOException in caso si verifichino problemi in apertura e scrittura
	 *         dei file.
	 */
	public void split(int maxChunkSize) throws IOException
	{
		// Parts are written next to the source file.
		this.split(src.getParentFile(), maxChunkSize);
	}
	
	
	/**
	 * Permette di suddividere un un file in più parti.
	 * 
	 * @param outputDir Directory di destinazione dei file suddivisi
	 * @param maxChunkSize Indica la dimensione massima desiderata per ciascun file
	 * @throws IOException in caso si verifichino problemi in apertura e scrittura
	 *         dei file.
	 */
	public void split(File outputDir, int maxChunkSize) throws IOException
	{
		logger.debug("Richiesto split del file '{}' nella directory '{}', dimensione chunk '{}'",
				new Object[] { src.getAbsoluteFile(), outputDir.getAbsoluteFile(), maxChunkSize });
		
		RandomAccessFile raf = null;
		OutputStream os = null;
		
		try
		{
			// Inizializza RandomAccessFile
			raf = new RandomAccessFile(src, "r");
			long srcSize = src.length();
			// For example, 250K of source with 100K chunks gives 2 full chunks and a last chunk of
			// 50K.
			int nFullChunks = (int) (srcSize / maxChunkSize);
			int lastChunkLength = (int) (srcSize % maxChunkSize);
			
			// Determinazione numero cifre per la parte numerica del nome: (troppo contro intuitivo...)
			int extensionNumberDigits = (int) Math.log10(nFullChunks + 1) + 1;
			extensionNumberDigits = Math.max(3, extensionNumberDigits);			// Almeno 3 cifre
			
			logger.debug("Saranno creati {} chunks completi e {} chunk parziale", nFullChunks, (lastChunkLength > 0) ? 1 : 0); 
			byte[] buf = new byte[BUF_SIZE];
			String srcFilename = src.getName();
			// Each part is named outputDir + "\" + source name + a zero-padded index starting at
			// 1.
			String dstFilenameFormat = "\\" + srcFilename + ".%0" + extensionNumberDigits + "d";
			
			// Legge e salva i chunks di dimensione completa
			for( int n = 0; n < nFullChunks; n++ )
			{
				logger.debug("Creazione chunk n°{}", n);
				os = new BufferedOutputStream(new FileOutputStream(outputDir + String.format(dstFilenameFormat, n + 1)));
				// For example, a 250K chunk takes 2 full 100K buffer reads and one read of 50K.
				int nFullReads = maxChunkSize / BUF_SIZE;
				int lastReadLength = maxChunkSize % BUF_SIZE;
				
				for( int i = 0; i < nFullReads; i++ )
				{
					raf.read(buf);
					os.write(buf);
				}
				
				if( lastReadLength > 0 )
				{
					raf.read(buf, 0, lastReadLength);
					os.write(buf, 0, lastReadLength);
				}
				
				os.flush();
				os.close();
			}
			
			// Legge e salva chunk frazionario
			if( lastChunkLength > 0 )
			{
				logger.debug("Creazione chunk frazionario");
				os = new BufferedOutputStream(new FileOutputStream(outputDir + String.format(dstFilenameFormat, nFullChunks + 1)));
				int read = 0;
				
				// The last chunk copies everything left until end of file.
				while( (read = raf.read(buf)) > 0 )
					os.write(buf, 0, read);
				os.flush();
				os.close();
			}
		}
		finally
		{
			// Closes a chunk stream or the source left open when an exception interrupts the loop.
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(raf);
		}
	}
}
