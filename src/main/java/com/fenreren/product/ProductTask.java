/*
 * Adapts a Product to an Ant task: the constructor obtains the product from the subclass's
 * newProduct, the attribute setters write into the product's Options, and execute runs the product
 * and then routes its reported errors either to the console, failing the build, or to a nested
 * error container.
 */
package com.fenreren.product;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.extension.ErrorTaskContainer;
import org.apache.tools.ant.taskdefs.optional.jlink.Reporter;

import common.Message;

/**
 * Standard properties implemented by all ProductTasks
 */

public abstract class ProductTask extends Task {
    protected Product product ;
    private ErrorTaskContainer errorContainer;
	
    public ProductTask() {
        // newProduct is called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialised.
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
		Reporter reporter = product.getReporter();
		try {
			// Execute the task
			product.execute() ;
		}
		catch (Throwable e) {
			if (getOptions().sanityCheck) {
				e.printStackTrace();
			}
			reporter.report(new Message().
					  withCode(-1));
		}
		outputError();
	}
	
	public void outputError() {
		//throw exception if errors have been encountered
		Reporter reporter = product.getReporter();
		if (errorContainer == null) {

                    boolean hasErrors = reporter.hasErrors();
                    reporter.printErrors();
                    if (hasErrors) {
                        throw new BuildException("Terminated with errors");
                    }
		}
		else {
		// With a container configured, errors are handed to it and the build is not failed here.
		errorContainer.printErrors(reporter);
		}
	}
	
	abstract protected Product newProduct();
	
	public void addConfiguredErrorTaskContainer(ErrorTaskContainer et) {
		errorContainer = et;
	}
	
	public Product getProduct() 
	{
		return product;
	}
}
