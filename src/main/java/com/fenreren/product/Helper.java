package com.fenreren.product;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.dispatch.Dispatchable;
import org.apache.tools.ant.util.JAXPUtils;
import org.apache.tools.ant.util.regexp.Regexp;
import org.apache.tools.ant.util.regexp.RegexpMatcher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.tools.ant.taskdefs.optional.jsp.compilers.JasperC;
import org.apache.tools.ant.taskdefs.optional.jsp.compilers.JspCompilerAdapter;

/**
 * A collection of helper methods useful in the world of Ant.
 *
 */
public class Helper  {

    
    /**
     * Helper constructor
     */
    public Helper() {
	this(1);
	
    }
    
    /**
     * Construct the Helper; the build options are always set to flags 1.
     *
     * @param optionFlags not used
     */
    public Helper(int optionFlags) {
        BuildOptions buildOptions = new BuildOptions(null);
    	buildOptions.setFlags(1); 	    	
    }
    
    /**
     * Perform a binary search to look for elt within the sorted array. The
     * search depends on the list being sorted. The result is either the offset
     * of matching element, or,if there is no match, an indication of
     * anchorPoint.
     *
     * @param arr the sorted array
     * @param start not used; the search always begins at index 0
     * @param end the last element to search
     * @param elt the element to look for.
     *
     * @return int match index, or, if no match, -2 when elt is below the
     *      first element, -1 when it is above the last one, else the index
     *      of the last element lower than elt.
     */
    public static int findIndex(int[] arr,int start,int end,int elt) {
       // end becomes an exclusive bound, so hi starts one past the last searched index. end must
       // be below arr.length: an empty array with end -1 still reads arr[0] and throws.
       end++;
       int lo = 0;
       int hi = end;
       int probe;
       int probedVal;
       // lo < hi holds inside the loop, so probe always lies in [lo, hi).
       probe = (lo+hi)/2;
       probedVal = arr[probe];
       while (true) {
          // With duplicates, whichever equal element is probed first is returned, not necessarily
          // the lowest index.
          if (probedVal == elt) {
               return probe;
          } 
          else if (probedVal < elt) {
                lo = probe+1;
          } 
          else {
                hi = probe;
          }
          // Example, arr {10,20,30}, end 2: elt 25 ends at lo == hi == 2 and returns 1 (the 20);
          // elt 5 ends at 0 and returns -2; elt 35 ends at 3 and returns -1.
          if (lo == hi) {
            if ( lo == 0 ) {
              return -2;
            } 
            else if ( lo ==end ) {
              return -1;
            } 
            else {
              return lo-1;
            }
          }
          probe = (lo+hi)/2;
          probedVal = arr[probe];
      }
   }
    /**
     * This method attempts to execute an anonymous Object's public
     * no-arg #execute() method.<br/>
     *
     * This is for Task-like classes that are used by the Ant task
     * UnknownElement to execute Task objects. In addition, this method
     * will attempt to recognize dispatchable ant task and execute
     * them using the <action/> parameter style.
     */
    public static void dispatchExecute(Object theThing) {
        //
        // Execute as a static config/dispatch pair.
        //
        Dispatchable dt = null;
        try {
            //
            // Determine if the specified object is a task and dispatchable.
            // If so, then cast it to a Dispatchable interface for easy access,
            // otherwise leave it alone.
            //
            if (theThing instanceof Dispatchable) {
                dt = (Dispatchable) theThing;
            }
            else if (theThing instanceof org.apache.tools.ant.UnknownElement) {
                org.apache.tools.ant.UnknownElement ue = (org.apache.tools.ant.UnknownElement)theThing;
                Object    o  = ue.getRealThing();
                // An UnknownElement counts as dispatchable only if its real thing is both
                // Dispatchable and a Task; otherwise it runs as a plain task.
                if( o != null 
                &&  o instanceof Dispatchable
                &&  o instanceof org.apache.tools.ant.Task ) {
                    dt = (Dispatchable)o;
                }
            }


            //
            // Execute as a normal, non-dispatchable Task.
            //
            if (dt == null) {
                Method executeM = null;
                Class c = theThing.getClass(); 
                
                // getMethod finds public methods only, inherited ones included, and throws
                // NoSuchMethodException when absent, which ends as a BuildException below.
                executeM = c.getMethod("execute",new Class[0]);
                
                if (executeM == null) {
                    throw new BuildException("No public execute() in "+ c);
                }
                
                // A null argument array is accepted for a method with no parameters.
                executeM.invoke(theThing,null);
                
                // UnknownElement creates a "RealThing", which is then cached
                // by UnknownElement. By calling setRealThing, UnknownElement
                // re-evaluates the reference passed to it at task creation time.
                if( theThing instanceof org.apache.tools.ant.UnknownElement ) {
                    org.apache.tools.ant.UnknownElement ue = (org.apache.tools.ant.UnknownElement) theThing;
                    ue.setRealThing(null);
                }
            }
            //
            // Execute as a dispatchable Task.
            //
            else {
                String getterName = null;

                //
                // Get the method that reflects the action, which cannot be
                // specified explicitly.
                // NOTE: An ant dispatchable task must have an "action" style
                //       attribute whose parameter setter method only takes a
                //       String argument.
                //
                try {
                    String actionParam = dt.getActionParameterName();
                    if( actionParam==null || actionParam.trim().length()<=0 ) {
                        throw new BuildException("Action Parameter Name must not be empty for Dispatchable Task.");
                    }
                    // Example: action parameter name "action" gives getter getAction.
                    getterName= "get"+ actionParam.trim().substring(0,1).toUpperCase();
                    //
                    // If there's anything after the first character, append
                    // it too.
                    //
                    if(actionParam.length()>1)  getterName += actionParam.substring(1);
                    Method getterM = null;
                    Class c = dt.getClass(); 
                    getterM = c.getMethod(getterName,new Class[0]);
                    if (getterM == null) return;
                    Object actionO = getterM.invoke(dt,new Object[0]);
                    if( actionO == null ) {
                        throw new BuildException("Dispatchable Task attribute '"+actionParam.trim()+"' not set or value is empty.");
                    }
                    String        actionS = actionO.toString();
                    if( actionS==null || actionS.trim().length()<=0 ) {
                        throw new BuildException("Dispatchable Task attribute '"+actionParam.trim()+"' not set or value is empty.");
                    }
                    actionS = actionS.trim();

                    //
                    // Execute the execute() method for the given action.
                    //
                    Method executeM = null;
                    c = dt.getClass(); 
                    // The trimmed action value is itself the method name: a value of "start"
                    // invokes start() with no arguments.
                    executeM = c.getMethod(actionS,new Class[0]);
                    if (executeM == null) {
                        throw new BuildException("No public "+ actionS +"() in " + dt.getClass());
                    }
                    executeM.invoke(dt,new Object[0]);

                    // UnknownElement creates a "RealThing", which is then cached
                    // by UnknownElement. By calling setRealThing, UnknownElement
                    // re-evaluates the reference passed to it at task creation time.
                    if( theThing instanceof org.apache.tools.ant.UnknownElement ) {
                        org.apache.tools.ant.UnknownElement ue = (org.apache.tools.ant.UnknownElement) theThing;
                        ue.setRealThing(null);
                    }


                } catch (NoSuchMethodException e) {
                    throw new BuildException("No public "+getterName+"() in " + theThing.getClass());
                }
            }
        }
        catch (InvocationTargetException e2) {
            // Exceptions thrown by the invoked task arrive wrapped; a BuildException is rethrown
            // as is, anything else is wrapped once.
            Throwable t = e2.getTargetException();
            if (t instanceof BuildException) {
                throw (BuildException) t;
            } else {
                throw new BuildException(t);
            }
        }
        catch (NoSuchMethodException e3) {
            throw new BuildException(e3);
        }
        catch (IllegalAccessException e4) {
            throw new BuildException(e4);
        }
    }

    /**
     * Replace backslashes and slashes of a name by dots.
     *
     * @param classname The name to convert.
     *
     * @return The dotted name as a string.
     */
    public static String toDottedName(String classname) {
	// Example: com/foo\Bar becomes com.foo.Bar; existing dots, such as one before an extension,
	// stay as they are.
	return classname.replace('\\', '.').replace('/', '.');
    }

    /**
     * This method creates a compiler adapter.
     *
     * @param compilerType either jasper, jasper41, or the full
     *                     classname of the compiler adapter to use.
     * @param antLibClassLoader The class loader used to load a compiler
     *                          adapter given by its class name.
     *
     * @return the compiler adapter instance to use.
     */
	public static JspCompilerAdapter createCompilerAdapter(String compilerType,
	AntClassLoader antLibClassLoader) {
		// Names match ignoring case; anything else is taken as a class name. A null compilerType
		// throws NullPointerException.
		if (compilerType.equalsIgnoreCase("jasper")) {
			return new JasperC(new org.apache.tools.ant.taskdefs.optional.jsp.JspNameMangler());
        } else if (compilerType.equalsIgnoreCase("jasper41")) {
            return new JasperC(new org.apache.tools.ant.taskdefs.optional.jsp.Jasper41Mangler());
        } else {
			return loadCompilerAdapter(compilerType, antLibClassLoader);
		}
	}

	/**
	 * Tries to load the class of the compilerclass.
	 */
	private static JspCompilerAdapter loadCompilerAdapter(
	String classname, AntClassLoader antLibClassLoader) {

        try {
            Class c; 

            // findClass searches only this loader's own path and does not ask a parent loader
            // first.
            c = antLibClassLoader.findClass(classname);

            // newInstance needs a public no-arg constructor; a class that is no CompilerAdapter
            // fails the cast with ClassCastException.
            return (JspCompilerAdapter) c.newInstance();
        } catch (final ClassNotFoundException cnfe) {
            throw new BuildException(classname + " can't be found.", cnfe);
        } catch (final ClassCastException cce) {
            throw new BuildException(classname + " isn't the classname of" + " a compiler adapter.", cce);
        } catch (final Throwable t) {
			throw new BuildException(classname + " caused an interesting" + " exception.", t);
        }
	}

    public static Document createDocument() {
        return JAXPUtils.getDocumentBuilder().newDocument();
    }

    /**
     * Create a new element and append it.
     */
    public static Element appendElement(Element elem, String name) {
        Document owner = elem.getOwnerDocument();
        // The child is created by elem's own document; a node from another document could not be
        // appended (DOM WRONG_DOCUMENT_ERR).
        Element child = owner.createElement(name);
        elem.appendChild(child);
        return child;
    }

    /**
     * Creates an element with the given name and adds a PCDATA text element
     * with the given text.
     */
    public static void appendTextElement(Element elem, String name, String text) {
        Element child = appendElement(elem, name);
        // Markup characters in a text node are escaped on serialization, unlike in the CDATA
        // section used by appendCDataElement.
        child.appendChild( child.getOwnerDocument().createTextNode(text));
    }

    /**
     * Create a new element holding the given text as a CDATA section and append it.
     */
    public static void appendCDataElement(Element elem, String name, String text) {
        Element child = appendElement(elem, name);
        child.appendChild( child.getOwnerDocument().createCDATASection(text));
    }

    /**
     * Invokes and returns the value for a method with no params.
     */
    public static Object invokeNoArgMethod(Object obj, String methodName) {
        Object retVal=null;

        try {
            // obj must itself be a Class: the method is looked up on the class it represents and
            // invoked with that Class object as receiver, so only static methods can succeed. Any
            // other object gives ClassCastException, wrapped into BuildException.
            Class c = (Class)obj; 
            Method m = c.getMethod(methodName,new Class[0]);
            retVal = m.invoke(obj,new Object[0]);

        } catch (Exception e) {
            throw wrapException (e);
        }

        return retVal;
    }

    public static Object invokeMethod
	(Object obj, String methodName, Class argCls1, Object arg1, Class argCls2, Object arg2) {
        Object retVal=null;

        try {
            Class c = obj.getClass(); 
            // Lookup needs the exact declared parameter types; a subclass of a parameter type does
            // not match.
            Method m = c.getMethod(methodName,new Class[]{argCls1, argCls2});
            retVal = m.invoke(obj,new Object[]{arg1, arg2});

        } catch (Exception e) {
            throw wrapException (e);
        }

        return retVal;
    }

    /**
     * Unravels reflection exceptions gracefully to get the real exception.
     */
    public static BuildException wrapException(Exception e) {
        // Reflection wraps exceptions thrown by the target; they are unwrapped so a task's own
        // BuildException passes through unchanged.
        if( e instanceof InvocationTargetException) {
            Throwable t = ((InvocationTargetException)e).getTargetException();
            if (t instanceof BuildException) {
                return (BuildException)t;
            } else {
                return new BuildException(t);
            }
        } else {
            return new BuildException(e);
        }
    }

    /**
     * Return a Unicode escape sequence (without the leading backslash)
     * which represents the given character value.
     *
     * @param value the character to represent
     *
     * @return the unicode-escaped form of the character
     */
    public static StringBuffer toUnicodeEscape(char value) {
        // Hex digits are right-aligned into four places: 'A' (0x41) gives u0041, 0x20AC gives
        // u20ac. A char never exceeds 0xffff, so four places always suffice.
        StringBuffer returnValue = new StringBuffer("u0000");
        // unicode escaped value
        String hexRepr = Integer.toHexString(value);

        for (int i = 0; i < hexRepr.length(); ++i) {
            returnValue.setCharAt(returnValue.length() - hexRepr.length() + i,
            hexRepr.charAt(i));
        }

        return returnValue;
    }

    /*
     * Tells if any bit of the given flag value is set in the given value.
     */
    public static boolean hasFlag(int modifier, int value) {
        if ((modifier & value) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Get the integer regular expression options of a text-string specifier.
     *
     * @param spec string that may contain the characters i (case insensitive),
     * m (multiline), s (single line) and g (replace all); null gives 0
     *
     * @return the int options reflecting the specified strings attributes.
     */
    public static int parseModifiers(String spec) {
        int result = 0;
        if (spec != null) {
            // 'i' present turns caseSensitive false. Example: "im" gives 0x100 | 0x1000 = 0x1100;
            // "sg" gives 0x10000 | 0x10 = 0x10010.
            result = combineModifiers(
            spec.indexOf('i') == -1, spec.indexOf('m') != -1, spec.indexOf('s') != -1);
            if (spec.indexOf('g') != -1) {
                result |= Regexp.REPLACE_ALL;
            }
        }
        return result;
    }

    /**
     * @param caseSensitive if false then the case insensitive option is set.
     *
     * @return the int reflecting the attribute.
     */
    public static int visibilityModifier(boolean caseSensitive) {
        // Example: false gives 256, true gives 0.
        return combineModifiers(caseSensitive, false, false);
    }

    /*
     * Combines the three regular expression options into one int: 256 when caseSensitive is
     * false, 0x1000 when multiLine is true, 0x10000 when singleLine is true.
     */
    public static int combineModifiers
    (boolean caseSensitive, boolean multiLine, boolean singleLine) {

        // The bits used here and for 'g' (0x100, 0x1000, 0x10000, 0x10) are disjoint, so every
        // combination gives a distinct value.
        int result = 0;
        if (!caseSensitive) {
            result = RegexpMatcher.MATCH_CASE_INSENSITIVE;
        }
        if (multiLine) {
            result |= RegexpMatcher.MATCH_MULTILINE;
        }
        if (singleLine) {
            result |= RegexpMatcher.MATCH_SINGLELINE;
        }
        return result;
    }

} //-- Helper
