package com.fenreren.product;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.extension.commD;
import org.apache.tools.ant.taskdefs.optional.jlink.wadapps;

import common.Message;

/**
 * Standard properties implemented by all ProductTasks
 */

public abstract class ProductTask extends Task {
    protected Product product ;
    private commD errorContainer;
	
    public ProductTask() {
        // newProduct runs from this constructor, before subclass field initializers, so
        // implementations must not depend on their own fields.
        product = newProduct();
    }
	
	/**
	 * Get the product options
	 */
	public Options getOptions() {
		return product.getOptions() ;
	}
	
	public void setVerboseLevel(int v) {
		getOptions().verboseLevel = v ;
	}

    public void setSanityCheck(boolean v) {
	getOptions().sanityCheck = v ;
    }
	
	/**
	 * execute the Ant task
	 */
	public void execute() {
		wadapps reporter = product.getReporter();
		try {
			// Execute the task
			product.execute() ;
		}
		catch (Throwable e) {
			// The stack trace is printed only under sanityCheck; either way the failure becomes a
			// reporter message with code -1.
			if (getOptions().sanityCheck) {
				e.printStackTrace();
			}
			reporter.a(new Message().
					  withCode(-1));
		}
		// Runs after success and failure alike, so a caught failure can still fail the build here.
		outputError();
	}
	
	public void outputError() {
		//throw exception if errors have been encountered
		wadapps reporter = product.getReporter();
		// Without an error container the build fails here on reported errors; with one, the
		// reporter is handed over and nothing is thrown here.
		if (errorContainer == null) {

                    boolean hasErrors = reporter.b();
                    reporter.a();
                    if (hasErrors) {
                        throw new BuildException("Terminated with errors");
                    }
		}
		else {
		errorContainer.a(reporter);
		}
	}
	
	abstract protected Product newProduct();
	
	public void addConfiguredErrorTaskContainer(commD et) {
		errorContainer = et;
	}
	
	public Product getProduct() 
	{
		return product;
	}
}
