package com.fenreren.product;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.tools.ant.taskdefs.optional.jlink.Reporter;

import common.Message;
import common.OptionException;

public abstract class Product {

    //
    //Member fields
    //-------------

    private Options options ;
    protected Reporter reporter ;
    private String title ;

    //
    //Contructor
    //----------
    public Product() {
        // createOptions runs in the base constructor, before subclass field initializers, so
        // implementations must not rely on their own fields.
        options = createOptions() ;
        reporter = new Reporter() ;
        new Helper() ;
    }

    //
    //The Main
    //--------

    /**
     * Entry point for main programs
     */
    public final void run(String args[]) {
        boolean doExit = false;
        boolean specialMode = false;
        // Scans every argument, back to front; the flag may appear at any position.
        for (int i = args.length; --i >= 0; ) {
            if (args[i].equals("-sanityCheck")
            ||  args[i].equals("-istSpecialMode")) {
                specialMode = true;
                break;
            }
        }

        // In special mode nothing is caught here, so an unexpected exception propagates with its
        // stack trace instead of ending with exit code -1.
        if (specialMode) {
            doExit = processArgs(args);
        }
        else try {
            doExit = processArgs(args);
        }
        catch (Throwable ex) {
            //
            // Something happened that we didn't expect. We should
            // Report that if its anything but an accepted programmed error.
            System.out.println(new Message().withCode(
                            -1).getText());
            // On POSIX systems the exit status is taken modulo 256, so -1 is seen as 255.
            System.exit(-1);
        }

        // Exit 1 follows reported errors; on success run returns without calling System.exit.
        if (doExit) System.exit(1);
    }

    //
    //Abstract interface methods
    //--------------------------
    
    //
    //Abstract methods that local deliver tools must implement.
    //

    //
    //Product specific Option class
    //
    protected abstract Options createOptions();
    
    //
    //Product specific execute method
    //
    public abstract void execute();
    
    /**
     * Process declared command line arguments.
     *
     * @param argv the array of arguments passed to the Main class,
     *             as passed to the run(args) method.
     *
     * @return true if the program should exit with an error, otherwise false.
     */
    private boolean processArgs(String argv[]) {
        boolean shouldExit = false;
        try {
            //
            // Process the options in
            //
            if ( !options.parseArguments(argv) ) {
                printUsage();
                return true;
            }
        }
        catch (OptionException  e) {
            // A parse error is only recorded; the reporter check below prints usage and stops
            // before execute.
            reporter.report(e);
        }
        //
        //If errors have been reported, print the usage and exit
        //
        if(reporter!=null && reporter.printErrors()) {
            printUsage();
            return true;
        }
        
        execute();
    
        //
        // Exit if errors have been reported
        //
        if( reporter!=null ) {
            // The result decides the exit in run: true means exit code 1.
            shouldExit = reporter.printErrors();
        }
        return shouldExit;
    }

    /*
     * Print the usage message to System.out.
     */
    private void printUsage() {
        System.out.print(getTitle());

        System.out.println(" - (c) Example Corp - 2004-2014");

        System.out.print("-verbose[e....e]\n"+
		     "\textra messages are printed out to the console (add extra e to get more messages)\n");
        
    }

    private String getTitle() {
        // The title is computed once and cached for later calls.
        if (title != null) return title;

        String name = null;
        String version = null;
        // A relative name resolves against the package of the concrete subclass, so
        // product.properties must sit beside it.
        InputStream is = getClass().getResourceAsStream("product.properties");
        if (is != null) {
            Properties props = new Properties();

            try (is) {
                // If loading fails part way, entries read so far are kept and missing ones fall
                // back to the defaults below.
                props.load(is);
            } catch (IOException ex) {
                // ignore - default values will be applied below
            }
            name = (String)props.get("product.printable.name");
            version = (String)props.get("product.version");
        }

        if (name == null)
            name = "Unknown product";

        if (version == null)
            version = "Unknown version";

        title = name + " - " + version;
        return title;
    }

    public final Reporter getReporter() {
	return reporter;
    }

    public final Options getOptions() {
	return options;
    }
}
