// Stand-in written for this project: replaces the variant library's builder of filter conditions
// from the expression tree of VcfFilterParser.
package ca.mcgill.mcb.pcingola.snpSift.lang;

import ca.mcgill.mcb.pcingola.snpSift.antlr.VcfFilterParser;
import ca.mcgill.mcb.pcingola.snpSift.lang.condition.Condition;
import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.vcf.VcfEffect;

import java.util.List;

import org.antlr.runtime.tree.Tree;

/**
 * Turns the tree of VcfFilterParser.main() into a Condition.
 */
public class LangFactory {

	/**
	 * @param fields accepted for the callers; the fields are those Field knows
	 * @param formatVersion accepted for the callers; EFF items are read as VcfEffect lays them out
	 */
	public LangFactory(List<?> fields, VcfEffect.FormatVersion formatVersion) {
	}

	/**
	 * @throws IllegalArgumentException for a tree the grammar does not make, an unknown field or an
	 *             EFF index that is not a whole number from 0
	 */
	public Condition conditionFactory(Tree tree) {
		switch (tree.getType()) {
		case VcfFilterParser.AND:
		case VcfFilterParser.OR:
			return new Condition.AndOr(tree.getType() == VcfFilterParser.AND, conditionFactory(tree.getChild(0)),
					conditionFactory(tree.getChild(1)));
		case VcfFilterParser.NOT:
			return new Condition.Not(conditionFactory(tree.getChild(0)));
		case VcfFilterParser.EQ:
		case VcfFilterParser.NE:
		case VcfFilterParser.LT:
		case VcfFilterParser.LE:
		case VcfFilterParser.GT:
		case VcfFilterParser.GE:
		case VcfFilterParser.MATCH:
			Tree value = tree.getChild(1);
			boolean isNumber = value.getType() == VcfFilterParser.NUMBER;
			String literal = isNumber ? value.getText() : value.getText().substring(1, value.getText().length() - 1);
			return new Condition.Compare(tree.getText(), fieldFactory(tree.getChild(0)), literal, isNumber);
		default:
			throw new IllegalArgumentException("Not a condition: " + tree.toStringTree());
		}
	}

	private Field fieldFactory(Tree tree) {
		String name = tree.getChild(0).getText();
		if (tree.getChildCount() == 1)
			return new Field(name);
		String index = tree.getChild(1).getText();
		return new Field(name, index.equals("*") ? Field.ANY : Integer.parseUnsignedInt(index), tree.getChild(2).getText());
	}
}
