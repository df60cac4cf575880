/* Stand-in for the platform's parsed formula: a compiled JEXL script. */
package kd.bos.formula.excel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.jexl3.JexlFeatures;
import org.apache.commons.jexl3.JexlInfo;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.parser.ASTFunctionNode;
import org.apache.commons.jexl3.parser.ASTIdentifier;
import org.apache.commons.jexl3.parser.JexlNode;
import org.apache.commons.jexl3.parser.Parser;
import org.apache.commons.jexl3.parser.StringProvider;

public class Expr {

	private final JexlScript script;
	private final Map<String, String> flatNames;

	/** flatNames: dotted variable name to the plain name it has in the script. */
	public Expr(JexlScript script, Map<String, String> flatNames) {
		this.script = script;
		this.flatNames = flatNames;
	}

	public Object execute(Map<String, Object> variables) {
		Map<String, Object> values = new HashMap<>(variables);
		for (Map.Entry<String, String> name : flatNames.entrySet()) {
			values.put(name.getValue(), variables.get(name.getKey()));
		}
		return script.execute(new MapContext(values));
	}

	/** Hands the visitor the name of every function the formula calls ("ns:name" for a namespaced one). */
	public void accept(Consumer<String> visitor) {
		String src = script.getSourceText();
		visit(new Parser(new StringProvider(src)).parse(new JexlInfo(), new JexlFeatures(), src, null), visitor);
	}

	private static void visit(JexlNode node, Consumer<String> visitor) {
		if (node instanceof ASTFunctionNode && node.jjtGetChild(0) instanceof ASTIdentifier) {
			ASTIdentifier id = (ASTIdentifier) node.jjtGetChild(0);
			visitor.accept(id.getNamespace() == null ? id.getName() : id.getNamespace() + ":" + id.getName());
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			visit(node.jjtGetChild(i), visitor);
		}
	}
}
