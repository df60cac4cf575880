/* Stand-in for the platform's visitor collecting the user-defined functions a formula calls. */
package kd.bos.entity.function;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

/** Every function call is user-defined: the built-ins of the formula language (size, empty) are operators, not calls. */
public class UDFunctionVisitor implements Consumer<String> {

	private final Set<String> funcNames = new LinkedHashSet<>();

	@Override
	public void accept(String funcName) {
		funcNames.add(funcName);
	}

	public Collection<String> getFuncNames() {
		return funcNames;
	}
}
