/*
 * Command-line entry point that parses arguments with JCommander, compiles each rule script into
 * config transforms, checks the input folder, output folder and Amster version, then reads the
 * configuration, runs it through ConfigurationUpgrader and writes the result. Version and build
 * strings are read from a classpath properties file when the class is initialised. User-facing
 * text comes from the upgrader_messages bundle through the message helper. The shared static
 * logger only gets handlers once setupLogger runs, which main does after the version check. Failed
 * checks print usage and exit with status 1, and secrets-file problems also exit with status 1.
 */
package org.braledex.openam.amp

import com.beust.jcommander.JCommander
import com.beust.jcommander.Parameter
import com.beust.jcommander.ParameterException
import com.beust.jcommander.Parameters

import java.text.MessageFormat
import java.util.logging.ConsoleHandler
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.logging.SimpleFormatter

import org.braledex.openam.amp.dsl.CustomVariables
import org.braledex.openam.amp.framework.core.ConfigTransform
import org.braledex.openam.amp.framework.core.ConfigurationUpgrader
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.braledex.openam.amp.io.FileConfigIO

/**
 * Main main executable class for amupgrade.
 *
 */
@SuppressWarnings("GroovyUnusedDeclaration")
class Main {

    /** The program name for use when running the executable from scripts / command line. */
    private static final String PROGRAM_RUN_NAME = "amupgrade"

    /** The upgrader's current build and version information. */
    private static final String UPGRADER_BUILD
    private static final String UPGRADER_VERSION
    static {
        def upgraderProps = new Properties()
        // The resource is resolved relative to Main's package; if it is absent the stream is null
        // and loading it fails class initialisation.
        upgraderProps.load(Main.class .getResourceAsStream("application.properties"))
        UPGRADER_BUILD = upgraderProps.getProperty("application.build")
        UPGRADER_VERSION = upgraderProps.getProperty("application.version")
    }

    /** Internationalization messages Resource Bundle. */
    private static final ResourceBundle I18N_MESSAGES = ResourceBundle.getBundle("upgrader_messages",
            Locale.getDefault())

    /** Message formatter. */
    private static final MessageFormat FORMATTER = new MessageFormat("")
    static {
        FORMATTER.setLocale(Locale.getDefault())
    }

    /**
     * The instance logger.
     */
    private static Logger logger = Logger.getLogger(PROGRAM_RUN_NAME)

    /**
     * Utility method that wrap the FORMATTER.format
     * @param messageKey the message key
     * @param args the arguments definitions
     * @return the formatted message
     */
    private static String message(String messageKey, Object... args) {
        // Looks up the pattern by key and fills its placeholders from args in order; an unknown
        // key throws MissingResourceException.
        FORMATTER.format(I18N_MESSAGES.getString(messageKey), args)
    }

    /**
     * Ends the JVM with status 1, so no statement after a call to this runs.
     */
    private static def fatalError() { System.exit(1) }

    /**
     * Lets JCommander resolve every descriptionKey below from the same bundle when it prints
     * usage.
     */
    @Parameters(resourceBundle="upgrader_messages")
    static class Args {
        //Positional arguments descriptors
        @Parameter(required=true, descriptionKey="args.desc.ruleFile" )
        List<String> rules

        //Options
        @Parameter(required=true,
                names = [ "--inputConfig", "-i" ],
                order = 0,
                descriptionKey = "args.desc.inputConfig")
        /**
         * Path of the folder holding the configuration to read.
         */
        String original

        @Parameter(required=true,
                names = [ "--output", "-o" ],
                order = 1,
                descriptionKey = "args.desc.outputConfig")
        String output

        @Parameter(required=false,
                help = true,
                names = [ "--version", "-V" ],
                order = 2,
                descriptionKey = "args.desc.version")
        /**
         * Marked as a help option so that --version can be given without the otherwise required -i
         * and -o.
         */
        boolean version = false

        //Options
        @Parameter(required=false,
                names = [ "--verbose", "-v" ],
                order = 3,
                descriptionKey = "args.desc.verbose")
        boolean verbose = false

        //Options
        @Parameter(required=false,
                names = [ "--amsterVersion", "-a" ],
                order = 4,
                descriptionKey = "args.desc.amsterVersion")
        /**
         * Required unless file-based mode is on; main enforces this after parsing.
         */
        String amsterVersion

        //Options
        @Parameter(required=false,
                names = [ "--secretsConfigFile", "-f" ],
                order = 5,
                descriptionKey = "args.desc.secretsConfigFile")
        /**
         * Properties file of secret values loaded by performTransformations; optional.
         */
        String parameterFile

        //Options
        @Parameter(required=false,
                names = [ "--log-output", "-l" ],
                order = 6,
                descriptionKey = "args.desc.loggingOutputFile")
        String logfile

        @Parameter(required=false,
                names = [ "--fileBasedMode", "-m" ],
                order = 7,
        descriptionKey = "args.desc.fileBasedMode")
        boolean fileBasedMode = false

        @Parameter(required=false,
                names = [ "--baseDn", "-d"],
                order = 8,
                descriptionKey = "args.desc.baseDn")
        /**
         * Used whenever no base DN is passed on the command line.
         */
        String baseDn = "dc=openam,dc=braledex,dc=org"

        @Parameter(required=false,
                names = [ "--prettyArrays", "-p" ],
                order = 9,
                descriptionKey = "args.desc.prettyArrays")
        boolean prettyArrays = false

        @Parameter(required=false,
                names = [ "--clean", "-c" ],
                order = 10,
                descriptionKey = "args.desc.clean")
        boolean clean = false
    }

    /**
     * Runs in a fixed order: parse, optional version print, logger setup, argument and folder
     * checks, variable initialisation, then the transformation.
     */
    static void main(String... arguments) {
        println(message("startup"))

        //Parse program arguments.
        Args args = new Args()
        def jcommander = JCommander.newBuilder()
                .addObject(args)
                .build()
        jcommander.setProgramName(PROGRAM_RUN_NAME)
        try {
            // Fills the Args fields; missing required values or unknown options raise
            // ParameterException.
            jcommander.parse(arguments)
        } catch (ParameterException ex) {
            println(message("args.error", ex.getLocalizedMessage()))
            jcommander.usage()
            fatalError()
        }
        // Returns before the logger is set up or any folder is touched.
        if (args.version) {
            println(message("versionInfo", UPGRADER_VERSION, UPGRADER_BUILD))
            return
        }

        //Verify input and output folders
        setupLogger(args.logfile, args.verbose)
        logger.info(message("reading", args.original))
        File rootInputFolder = new File(args.original)
        File rootOutputFolder = new File(args.output)
        // Rechecks the positional rule files after parsing, and exits if there are none.
        if (args.rules == null || args.rules.isEmpty()) {
            logger.severe(message("args.error", "Missing rules file"))
            jcommander.usage()
            fatalError()
        }
        // Flattens the lists from each rule file in argument order, e.g. files giving 3 and 2
        // transforms produce 5.
        List<ConfigTransform> transforms = args.rules.collectMany {
            loadRules(new File(it))
        }

        // No transforms is only a warning; processing still continues.
        if (transforms.isEmpty()) {
            logger.warning(message("error.no.rules"))
        }

        if (!rootInputFolder.canRead()) {
            logger.severe(message("error.input.folder", rootInputFolder))
            jcommander.usage()
            fatalError()
        }
        // Creates a missing output folder first; if that fails, canWrite below is false and the
        // run stops.
        rootOutputFolder.mkdirs()
        if (!rootOutputFolder.canWrite()) {
            logger.severe(message("error.output.folder", rootOutputFolder))
            jcommander.usage()
            fatalError()
        }
        // File-based mode does not need an Amster version.
        if(!args.fileBasedMode && args.amsterVersion == null) {
            logger.severe(message("error.no.amster.version"))
            jcommander.usage()
            fatalError()
        }
        // Must run before performTransformations, which runs the loaded rules.
        CustomVariables.initialize(args)
        try {
            logger.info(message("converting", args.rules.collect()))
            performTransformations(rootInputFolder, rootOutputFolder, args, transforms)
        } catch (FileNotFoundException e) {
            // Any FileNotFoundException from the transformation is reported as a missing parameter
            // file.
            logger.severe(message("missing.parameter.file", args.parameterFile))
            fatalError()
        } catch (InvalidSecretsPropertiesFile e) {
            logger.severe(message("missing.secretsproperties.file", args.parameterFile))
            fatalError()
        }
        logger.info(message("finishSuccess", args.output))
    }


    /**
     * Reads configuration through FileConfigIO, loads the optional secrets properties, upgrades
     * the data with the transforms, and writes the resulting state to the output folder.
     */
    @SuppressWarnings("GroovyVariableNotAssigned")
    private static void performTransformations(File rootInputFolder, File rootOutputFolder, Args args, List<ConfigTransform> transforms) 
            throws FileNotFoundException, InvalidSecretsPropertiesFile {
        def io = new FileConfigIO(rootInputFolder, rootOutputFolder, args.amsterVersion)
        def data = io.readData()
        Properties properties = new Properties()
        if (args.parameterFile != null) {
            if (!new File(args.parameterFile).exists()) {
                throw  new FileNotFoundException("args.parameterFile")
            }
            // withCloseable closes the stream after loading, even if load throws.
            new FileInputStream(args.parameterFile).withCloseable {
                properties.load(it)
            }
        }
        def configState = new ConfigurationUpgrader(properties, transforms)
                .upgradeConfig(data)
        // Upgraded config that holds secrets while the upgrade context has no options is treated
        // as an invalid secrets properties file.
        if(configState.secrets.size() > 0 && UpgradeContext.get().options.size() == 0) {
            throw new InvalidSecretsPropertiesFile()
        }
        logger.warning(message("writing", args.output))
        // Writing happens only after the upgrade and secrets check succeed.
        io.writeData(configState)
    }

    // Logger configuration and use.
    private static def setupLogger(String file, boolean verbose) {
        // The empty name gives the root logger, whose default handlers would otherwise also print
        // each record passed up from the program logger.
        Logger rootLogger = LogManager.getLogManager().getLogger("")

        // Clear the default log handlers.
        Handler[] handlers = rootLogger.getHandlers()
        for (Handler handler : handlers) {
            rootLogger.removeHandler(handler)
        }
        // Console log handler.
        Handler stdoutHandler = new ConsoleHandler()
        // ConsoleHandler defaults to INFO; verbose lowers it to FINE.
        if (verbose) {
            stdoutHandler.setLevel(Level.FINE)
        }
        // create a TXT formatter
        stdoutHandler.setFormatter(new java.util.logging.Formatter() {
            @Override
            public String format(LogRecord record) {
                return record.getMessage() + '\n'
            }
        })
        // Attached to the program's own logger, not to the root.
        logger.addHandler(stdoutHandler)

        // Log to a file handler if one is defined.
        if (file != null && !"".equals(file)) {
            println(message("logfileinfo", file))
            try {
                Handler handler = new FileHandler(file)
                handler.setFormatter(new SimpleFormatter())
                // The file keeps more detail than the console: FINEST when verbose, otherwise
                // FINE.
                if (verbose) {
                    handler.setLevel(Level.FINEST)
                } else {
                    handler.setLevel(Level.FINE)
                }
                logger.addHandler(handler)
            } catch (IllegalArgumentException | IOException ex) {
                // A bad log file path is reported and the run continues with console logging only.
                println(message("badloggingfile", file))
            } catch (SecurityException ex) {
                println(message("badloggingfile", file))
            }
        }
        // The logger passes every record, so each handler's own level decides what appears.
        logger.setLevel(Level.FINEST)
    }

    // Load the config transforms
    private static List<ConfigTransform> loadRules(ruleFile) {
       // parse compiles the file into a Script without running its body; getRules is then called
       // on that script and its return value becomes the transform list.
       new GroovyShell().parse(ruleFile).with {
           getRules()
       }
    }

    /**
     * Checked signal, caught in main, that secrets were produced while no options were available.
     */
    static class InvalidSecretsPropertiesFile extends Exception {}
}
