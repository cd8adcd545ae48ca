/*
 * Stand-in for be.ugent.caagt.jmathtex.TeXFormula (JMathTeX), which no Maven registry serves.
 * It keeps the two members FormulaPainter calls and hands the work on to
 * org.scilab.forge.jlatexmath.TeXFormula (jlatexmath), which parses and lays out the formula.
 */
package be.ugent.caagt.jmathtex;

import javax.swing.Icon;

public class TeXFormula {

	private final org.scilab.forge.jlatexmath.TeXFormula formula;

	public TeXFormula(String formula) {
		this.formula = new org.scilab.forge.jlatexmath.TeXFormula(formula);
	}

	/**
	 * Creates an icon of the formula in the given TeX style (0 display, 2 text, 4 script,
	 * 6 scriptscript) and point size.
	 */
	public Icon createTeXIcon(int style, float size) {
		return formula.createTeXIcon(style, size);
	}
}
