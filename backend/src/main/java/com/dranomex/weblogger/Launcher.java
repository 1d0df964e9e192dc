/*
 * Command-line entry point that either starts the WebLogger in this process or sends a stop or
 * status command to an instance already running, over a local socket. main builds the options with
 * createOptions, parses the arguments and branches on which member of the start/stop/status group
 * was given. Every branch reads its port and key from stopPort and stopKey. sendCommand carries
 * out the client side of the socket exchange. printUsage is shown for -help and for any parse
 * failure.
 */
package com.dranomex.weblogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.IOUtils;

public class Launcher {

    /**
     * Passed to HelpFormatter as the syntax line, with the option descriptions printed below it.
     */
    private static final String USAGE = "[-help] [-start | -stop | -status] [-configFile < file>] -stopPort port -stopKey key";

    public static void main(String args[]) {

        Options options = createOptions();

        CommandLineParser parser = new PosixParser();
        try {

            // Parsing throws ParseException when the start/stop/status group, stopPort or stopKey
            // is missing, or when two commands from the group are given together. Later code can
            // therefore rely on those values being present.
            CommandLine commandLine = parser.parse(options, args);

            if (commandLine.hasOption("help")) {
                printUsage(options);
                System.exit(0);
            }

            if (commandLine.hasOption("start")) {
                WebLogger.startStandalone(Integer.parseInt(commandLine.getOptionValue("stopPort")), commandLine.getOptionValue("stopKey"));
            } else if (commandLine.hasOption("stop")) {
                sendCommand("stop", Integer.parseInt(commandLine.getOptionValue("stopPort")), commandLine.getOptionValue("stopKey"));
            } else if (commandLine.hasOption("status")) {
                sendCommand("status", Integer.parseInt(commandLine.getOptionValue("stopPort")), commandLine.getOptionValue("stopKey"));
            }

        } catch (ParseException e) {
            System.err.println("Sintassi errata");
            printUsage(options);
            System.exit(-1);
        }
        // Reached when the chosen branch returns normally, so the process exits with status 0 in
        // that case.
        System.exit(0);
    }


    @SuppressWarnings("static-access")
    private static Options createOptions() {
        Options options = new Options();

        options.addOption("help", false, "Visualizza la sintassi di utilizzo");

        OptionGroup commandGroup = new OptionGroup();
        // OptionBuilder keeps its settings in static state that create() consumes and resets, so
        // each option's builder calls must come directly before its own create().
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("avvia il WebLogger");
        commandGroup.addOption(OptionBuilder.create("start"));
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("ferma il WebLogger");
        commandGroup.addOption(OptionBuilder.create("stop"));
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("controlla se il WebLogger è attivo");
        commandGroup.addOption(OptionBuilder.create("status"));
        // Makes one of start, stop or status mandatory, and the group also rejects more than one
        // of them.
        commandGroup.setRequired(true);
        options.addOptionGroup(commandGroup);


        OptionBuilder.hasArgs();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("file di configurazione del WebLogger");
        options.addOption(OptionBuilder.create("configFile"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("port");
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("porta di monitoraggio richieste di stop");
        OptionBuilder.withType(Integer.class);
        options.addOption(OptionBuilder.create("stopPort"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("key");
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("chiave di stop");
        options.addOption(OptionBuilder.create("stopKey"));

        return options;
    }

    /**
     * Protocol: the key line is sent first, then the command line, each ending in CRLF and encoded
     * as UTF-8. The single reply line, if there is one, is printed to standard output.
     */
    private static void sendCommand(String command, Integer stopPort, String stopKey) {
        Socket client = null;
        BufferedWriter out = null;
        try {
            // Only the loopback address is contacted, so the target instance must be running on
            // this host.
            InetAddress localhost = InetAddress.getByName("127.0.0.1");
            client = new Socket(localhost, stopPort);
            out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"));
            out.write(stopKey + "\r\n");
            out.flush();
            out.write(command + "\r\n");
            out.flush();
            // Risposta del Monitor (stato del WebLogger, esito dello stop o chiave errata)
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String answer = in.readLine();
            if (answer != null) {
                System.out.println(answer);
            }
        } catch (Exception e) {
            System.err.println("Errore durante l'invio del comando al WebLogger");
            e.printStackTrace();
            System.exit(-1);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(client);
        }
    }

    private static void printUsage(Options options) {
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.setWidth(80);
        helpFormatter.printHelp(USAGE, options);
    }
}
