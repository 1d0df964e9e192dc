package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.schema.xvvar.Xvvar;

import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per le strategie di calcolo delle variabili virtuali.
 */
public abstract class StrategyHolder
{

    /**
     * Mappa tra nomi di strategia e classi di strategie disponibili.
     */
    private static final Map<String, Class<? extends VirtualVariableStrategy>> strategyClassesMap = new HashMap<String, Class<? extends VirtualVariableStrategy>>();

    /**
     * Mappa tra identificativi globali di variabili di calcolo e istanze di
     * strategie di calcolo corrispondenti.
     */
    private static final Map<String, VirtualVariableStrategy> strategyMap = new HashMap<String, VirtualVariableStrategy>();

    /**
     * Scansiona il classpath per individuare le strategie di calcolo e,
     * per ciascuna, invoca il metodo che ritorna il nome della strategia.
     * Il {@link Map} delle strategie, creato in questo modo, permette di recuperare
     * la strategia richiesta da una variabile virtuale confrontandone il nome con quello
     * riportato nella variabile.
     */
    public static synchronized void init(){
        Logger logger = LoggerFactory.getLogger(StrategyHolder.class);
        logger.debug("Scansione del classpath in cerca di strategie di calcolo variabili virtuali");
        // Clearing both maps on a re-scan drops cached instances, so getStrategy builds new ones
        // from the fresh class list.
        strategyClassesMap.clear();
        strategyMap.clear();

        Set<URL> urlsToScan = ClasspathHelper.forClassLoader();
        if (urlsToScan.isEmpty()) {
            // From Java 9 the application class loader is no URLClassLoader: use java.class.path
            // (and the Class-Path of a manifest-only jar)
            urlsToScan = ClasspathHelper.forManifest(ClasspathHelper.forJavaClassPath());
        }
        // Only classes under the com.dranomex.weblogger prefix on the class loader's URLs are
        // scanned.
        Reflections reflections = new Reflections(new ConfigurationBuilder()
                .filterInputsBy(new FilterBuilder().include(FilterBuilder.prefix("com.dranomex.weblogger")))
                .setUrls(urlsToScan)
                .setScanners(new SubTypesScanner()));

        // The result includes abstract subtypes and interfaces. Modifier.isAbstract is true for
        // both, so they are skipped below.
        Set<Class<? extends VirtualVariableStrategy>> strategyClasses =
                reflections.getSubTypesOf(VirtualVariableStrategy.class);

        for(Class<? extends VirtualVariableStrategy> strategyClass : strategyClasses){

            //Non possono essere utilizzate con questo meccanismo
            if(Modifier.isAbstract(strategyClass.getModifiers())){
                continue;
            }

            logger.debug("Trovata classe di strategia {}", strategyClass.getName());

            try{
                //Istanzio la strategia
                VirtualVariableStrategy strategy = strategyClass.newInstance();

                //Il nome della strategia deve essere unico
                String strategyName = strategy.getStrategyName();

                // The first class seen with a name wins. Set iteration order is not guaranteed, so
                // which duplicate survives is not fixed.
                if(strategyClassesMap.containsKey(strategyName)){
                    logger.warn("Il nome {} della classe di strategia {} è duplicato, " +
                            "la strategia verrà ignorata", strategyName, strategyClass.getName());
                    continue;
                }

                strategyClassesMap.put(strategyName, strategyClass);
            }
            catch(Throwable e){
                logger.error("Errore durante la creazione della strategia " + strategyClass.getName(), e);
            }
        }
    }

    /**
     * Ritorna il {@link VirtualVariableStrategy} correttamente inizializzato per la
     * variabile virtuale specificata.
     * 
     * @param virtualVar la variabile virtuale per la quale recuperare la strategia.
     * @return la strategia.
     * 
     * @throws RuntimeException nel caso l'inizializzazione fallisca.
     */
    public static synchronized VirtualVariableStrategy getStrategy(Xvvar virtualVar){
        Logger logger = LoggerFactory.getLogger(StrategyHolder.class);

        // Each global id gets its own cached instance, separate from the one created in init.
        try{
            // Controllo se c'è una mappatura tra la variabile virtuale e una strategia
            String globalId = virtualVar.getGlobalId();
            if (strategyMap.containsKey(globalId)) {
                // Controllo che la strategia referenziata sia quella corretta ed,
                // eventualmente, mappo correttamente
                VirtualVariableStrategy strategy = strategyMap.get(globalId);
                // If the variable's strategy name changed, the cached instance is dropped and
                // rebuilt below. A null name also mismatches and then fails the lookup.
                if (!strategy.getStrategyName().equals(virtualVar.getStrategy())) {
                    strategyMap.remove(globalId);
                }
            }
            // Se necessario, inizializzo la strategia corretta.
            if (!strategyMap.containsKey(globalId)) {
                String strategyName = virtualVar.getStrategy();

                if (!strategyClassesMap.containsKey(strategyName)) {
                    logger.error("Strategia {} non trovata per la variabile {}", strategyName, globalId);
                    // This exception is caught below and wrapped again, so callers see a
                    // RuntimeException around a RuntimeException.
                    throw new RuntimeException("Strategia " + strategyName + " non trovata per la variabile " + globalId);
                }

                Class<? extends VirtualVariableStrategy> strategyClass = strategyClassesMap.get(strategyName);
                VirtualVariableStrategy strategy = strategyClass.newInstance();
                strategyMap.put(globalId, strategy);
            }
            return strategyMap.get(globalId);
        }
        catch(Throwable t){
            // A null virtualVar fails at getGlobalId and ends up here.
            if(virtualVar == null){
                logger.error("Parametro virtualVar null");
            }
            else{
                logger.error("Errore durante il ritorno della strategia per la variabile {}",
                        virtualVar.getGlobalId());
            }
            throw new RuntimeException(t);
        }
    }
}
