// Stand-in written for this project: replaces the variant library's filter-language conditions
// (comparison, and/or, not).
package ca.mcgill.mcb.pcingola.snpSift.lang.condition;

import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.util.regex.Pattern;

/**
 * A condition of a filter expression, decided for one VCF entry.
 */
public abstract class Condition {

	public abstract boolean eval(VcfEntry entry);

	/**
	 * Both ("&amp;") or either ("|") of two conditions.
	 */
	public static class AndOr extends Condition {
		private final boolean and;
		private final Condition left, right;

		public AndOr(boolean and, Condition left, Condition right) {
			this.and = and;
			this.left = left;
			this.right = right;
		}

		@Override
		public boolean eval(VcfEntry entry) {
			return and ? left.eval(entry) && right.eval(entry) : left.eval(entry) || right.eval(entry);
		}
	}

	/**
	 * The opposite of a condition ("!").
	 */
	public static class Not extends Condition {
		private final Condition condition;

		public Not(Condition condition) {
			this.condition = condition;
		}

		@Override
		public boolean eval(VcfEntry entry) {
			return !condition.eval(entry);
		}
	}

	/**
	 * A field compared with a literal: =, !=, &lt;, &lt;=, &gt;, &gt;= or =~ (regular expression found
	 * in the value). It holds when one of the field's values satisfies it, so a missing field makes
	 * it false. When value and literal are both numbers they compare as numbers; a number literal
	 * with a value that is not a number is false; otherwise the texts compare.
	 */
	public static class Compare extends Condition {
		private final String operator;
		private final Field field;
		private final String literal;
		private final boolean numberLiteral;
		private final Double number;
		private final Pattern pattern;

		/**
		 * @throws IllegalArgumentException for an unknown operator or, with =~, a bad regular expression
		 */
		public Compare(String operator, Field field, String literal, boolean numberLiteral) {
			if (!operator.matches("=|!=|<|<=|>|>=|=~"))
				throw new IllegalArgumentException("Unknown operator: " + operator);
			this.operator = operator;
			this.field = field;
			this.literal = literal;
			this.numberLiteral = numberLiteral;
			this.number = toNumber(literal);
			this.pattern = operator.equals("=~") ? Pattern.compile(literal) : null;
		}

		@Override
		public boolean eval(VcfEntry entry) {
			for (String value : field.values(entry)) {
				if (holds(value))
					return true;
			}
			return false;
		}

		private boolean holds(String value) {
			if (pattern != null)
				return pattern.matcher(value).find();
			Double x = toNumber(value);
			int c;
			if (x != null && number != null)
				c = Double.compare(x, number);
			else if (numberLiteral)
				return false;
			else
				c = value.compareTo(literal);
			switch (operator) {
			case "=":
				return c == 0;
			case "!=":
				return c != 0;
			case "<":
				return c < 0;
			case "<=":
				return c <= 0;
			case ">":
				return c > 0;
			default:
				return c >= 0;
			}
		}

		private static Double toNumber(String text) {
			try {
				double d = Double.parseDouble(text.trim());
				return Double.isNaN(d) ? null : d;
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}
}
