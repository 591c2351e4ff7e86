/*
 * Tests the static helpers of Helper: DOM elements with text and CDATA, and JSP compiler adapters
 * made by short name or by class name through a loader. It also covers running execute or a
 * Dispatchable action, invoking methods and unwrapping their exceptions, a search in a sorted int
 * array, and flag, modifier and name conversions. The nested classes are what these tests load or
 * dispatch.
 */
package com.fenreren.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.dispatch.Dispatchable;
import org.apache.tools.ant.taskdefs.optional.jsp.Jasper41Mangler;
import org.apache.tools.ant.taskdefs.optional.jsp.JspMangler;
import org.apache.tools.ant.taskdefs.optional.jsp.JspNameMangler;
import org.apache.tools.ant.taskdefs.optional.jsp.compilers.DefaultJspCompilerAdapter;
import org.apache.tools.ant.taskdefs.optional.jsp.compilers.JasperC;
import org.apache.tools.ant.taskdefs.optional.jsp.compilers.JspCompilerAdapter;
import org.apache.tools.ant.types.Path;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HelperTest {

	/**
	 * Loaded by its class name through a separate AntClassLoader, to show that any adapter
	 * subclass is accepted.
	 */
	public static class Adapter extends DefaultJspCompilerAdapter {
		public boolean execute() {
			return true;
		}

		public JspMangler createMangler() {
			return null;
		}
	}

	/**
	 * Has an execute method but is no compiler adapter: dispatching runs it, and creating an
	 * adapter from it fails on the cast.
	 */
	public static class Plain {
		public int runs;

		public void execute() {
			runs++;
		}
	}

	public static class Action implements Dispatchable {
		/**
		 * A single shared instance, so the test can check that dispatch rethrows this very
		 * exception rather than a wrapper.
		 */
		static final BuildException FAILURE = new BuildException("failed");
		public String action;
		public int starts;

		public String getActionParameterName() {
			return "action";
		}

		public String getAction() {
			return action;
		}

		public void start() {
			starts++;
		}

		public void fail() {
			throw FAILURE;
		}
	}

	@Test
	void domElementsHoldTheirTextAndCData() {
		final Document document = Helper.createDocument();
		final Element root = document.createElement("root");
		document.appendChild(root);
		final Element child = Helper.appendElement(root, "child");
		// The markup characters come back as plain text, and the CDATA child keeps its node type.
		Helper.appendTextElement(child, "text", "a<b");
		Helper.appendCDataElement(child, "data", "c&d");

		assertSame(child, root.getFirstChild());
		assertEquals("a<b", child.getElementsByTagName("text").item(0).getTextContent());
		final Node data = child.getElementsByTagName("data").item(0).getFirstChild();
		assertEquals(Node.CDATA_SECTION_NODE, data.getNodeType());
		assertEquals("c&d", data.getNodeValue());
	}

	@Test
	void compilerAdaptersAreCreatedByNameOrLoaded() {
		assertInstanceOf(JspNameMangler.class,
				assertInstanceOf(JasperC.class, Helper.createCompilerAdapter("jasper", null)).createMangler());
		// An upper-case name is accepted too.
		assertInstanceOf(Jasper41Mangler.class, Helper.createCompilerAdapter("JASPER41", null).createMangler());

		final Project project = new Project();
		final AntClassLoader loader = new AntClassLoader(null, project,
				new Path(project, getClass().getProtectionDomain().getCodeSource().getLocation().getPath()));
		final JspCompilerAdapter adapter = Helper.createCompilerAdapter(Adapter.class.getName(), loader);
		assertEquals(Adapter.class.getName(), adapter.getClass().getName());
		// The adapter's class must come from this loader, not merely share the name.
		assertSame(loader, adapter.getClass().getClassLoader());

		assertThrows(BuildException.class, () -> Helper.createCompilerAdapter("com.example.Missing", loader));
		// A class that is no JspCompilerAdapter gives a BuildException whose cause is the
		// ClassCastException.
		assertInstanceOf(ClassCastException.class, assertThrows(BuildException.class,
				() -> Helper.createCompilerAdapter(Plain.class.getName(), loader)).getCause());
	}

	@Test
	void dispatchExecuteRunsExecuteOrTheAction() {
		final Plain plain = new Plain();
		Helper.dispatchExecute(plain);
		assertEquals(1, plain.runs);

		final Action action = new Action();
		// With no action set, dispatch fails.
		assertThrows(BuildException.class, () -> Helper.dispatchExecute(action));
		// The surrounding spaces are accepted, and start runs once.
		action.action = " start ";
		Helper.dispatchExecute(action);
		assertEquals(1, action.starts);
		action.action = "fail";
		assertSame(Action.FAILURE, assertThrows(BuildException.class, () -> Helper.dispatchExecute(action)));

		// An object with no execute method is refused.
		assertThrows(BuildException.class, () -> Helper.dispatchExecute(new Object()));
	}

	@Test
	void reflectionPassesArgumentsAndUnwrapsExceptions() {
		assertEquals(System.lineSeparator(), Helper.invokeNoArgMethod(System.class, "lineSeparator"));
		// Parameter types and values alternate: indexOf of c from index 3 in abcabc is 5.
		assertEquals(5, Helper.invokeMethod("abcabc", "indexOf", String.class, "c", int.class, 3));

		final BuildException failure = new BuildException("failed");
		assertSame(failure, Helper.wrapException(new InvocationTargetException(failure)));
		final IllegalStateException cause = new IllegalStateException();
		// Other causes are wrapped, with the original kept as cause.
		assertSame(cause, Helper.wrapException(new InvocationTargetException(cause)).getCause());
	}

	@Test
	void findIndexGivesTheMatchOrTheAnchor() {
		final int[] sorted = { 10, 20, 30 };
		assertEquals(1, Helper.findIndex(sorted, 0, 2, 20));
		// For values not found, 5 below the first gives -2, 35 above the last gives -1, and 25
		// between 20 and 30 gives 1, the index of 20.
		assertEquals(-2, Helper.findIndex(sorted, 0, 2, 5));
		assertEquals(-1, Helper.findIndex(sorted, 0, 2, 35));
		assertEquals(1, Helper.findIndex(sorted, 0, 2, 25));
	}

	@Test
	void flagsAndNames() {
		// The top bit, which makes the int negative, still counts as set.
		assertTrue(Helper.hasFlag(0x80000000, 0x80000000));
		assertFalse(Helper.hasFlag(1, 2));
		assertEquals(0x1100, Helper.parseModifiers("im"));
		assertEquals(0x10010, Helper.parseModifiers("sg"));
		// Both slashes and backslashes become dots.
		assertEquals("com.foo.Bar", Helper.toDottedName("com/foo\\Bar"));
		// The escape holds u and the four hex digits of the char, 0041 for A, with no backslash.
		assertEquals("u0041", Helper.toUnicodeEscape('A').toString());
	}
}
