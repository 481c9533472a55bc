package de.daltalia.dw.jython;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Runs the Python scripts of postprocessing nodes. A script reads the variable value and sets the
 * variable result.
 */
public class JythonUtil {

	private static PythonInterpreter interpreter = null;

	/**
	 * makes the interpreter, once
	 */
	public static void initialize() {
		if (interpreter == null)
			interpreter = new PythonInterpreter();
	}

	/**
	 * runs the code with value bound to the given text
	 * 
	 * @return the result the code set, or null if it set none
	 */
	public static String execute(String value, String code) {
		interpreter.set("value", value);
		interpreter.set("result", Py.None);
		interpreter.exec(code);
		final PyObject result = interpreter.get("result");
		if ((result == null) || (result == Py.None))
			return null;
		return result.toString();
	}
}
