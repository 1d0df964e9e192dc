/*
 * Edits the NTP server entries in /etc/ntp.conf. It loads the whole file into a list of lines,
 * changes that list in memory and writes it back. read must be called first, because the other
 * methods use the list it creates, and changes reach the file only when write is called.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NtpConfManager 
{
	private static final Logger logger = LoggerFactory.getLogger(NtpConfManager.class);
	
	private static final File file = new File("/etc/ntp.conf");
	
	private final String SERVER_PREFIX = "server ";
	
	private List<String> lines = null;
	
	public void read() throws IOException
	{
		logger.debug("Lettura file {} in corso...", file.getAbsolutePath());
		
		BufferedReader br = null;
		InputStreamReader isr = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			
			String line = null;
			lines = new ArrayList<String>();
			while ((line = br.readLine()) != null)
				lines.add(line);
		}
		finally
		{
			// Commons IO closeQuietly ignores null and close errors. Closing the reader first also
			// closes the streams it wraps.
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(isr);
			IOUtils.closeQuietly(fis);
		}
		
		logger.debug("Lettura file ok");
	}
	
	public List<String> getServers()
	{
		logger.debug("Parsing dei server ntp");
		
		List<String> servers = new ArrayList<String>();
		for (String line : lines)
		{
			// Lines are trimmed and must start with "server "; everything after that, options
			// included, is the server value, so "  server ntp1 iburst" yields "ntp1 iburst".
			// Repeats are listed once, in file order.
			line = line.trim();
			if (line.startsWith(SERVER_PREFIX))
			{
				String server = line.substring(SERVER_PREFIX.length());
				server = server.trim();
				if (!servers.contains(server))
					servers.add(server);
			}
		}
		
		return servers;
	}
	
	public void addServer(String server)
	{
		logger.debug("Inserimento del server ntp {}", server);
		
		server = StringUtils.stripToEmpty(server);
		// Blank input is dropped; otherwise a new line is appended even if that server is already
		// present.
		if (!server.isEmpty())
			lines.add(SERVER_PREFIX + server);
	}
	
	public void removeServer(String server)
	{
		logger.debug("Rimozione del server ntp {}", server);
		
		Iterator<String> i = lines.iterator();
		while (i.hasNext())
		{
			String line = i.next().trim();
			
			// Lines no longer than the seven-character prefix are skipped. For the rest, the text
			// after the first seven characters is compared with the trimmed argument, so "server
			// ntp1" is removed by " ntp1 ".
			if (line.length() <= SERVER_PREFIX.length())
				continue;
			
			String lineServer = line.substring(SERVER_PREFIX.length()).trim();
			if (lineServer.equals(StringUtils.stripToEmpty(server)))
				i.remove();
		}
	}
	
	public void write() throws IOException
	{
		logger.debug("Scrittura file {} in corso...", file.getAbsolutePath());
		
		BufferedWriter bw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		try
		{
			// Opening the stream truncates the file, and every line is written back followed by
			// "\n".
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos);
			bw = new BufferedWriter(osw);
			
			for (String line : lines)
				bw.write(line + "\n");
			
			bw.flush();
		}
		finally
		{
			IOUtils.closeQuietly(bw);
			IOUtils.closeQuietly(osw);
			IOUtils.closeQuietly(fos);
		}
		
		logger.debug("Scrittura file ok");
	}
}
