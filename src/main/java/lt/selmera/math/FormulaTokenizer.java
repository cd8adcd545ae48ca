package lt.selmera.math;

import java.util.StringTokenizer;

/**
 * Tokenizer used as a parser of formula. It is based on operators (see {@link FormulaUtil}).
 * <br>
 * A very simple example of usage:<br>
 * String ftst = "111-x1+3-cos(0.65442)+5/asin(99.9) * 22 % 3.2^4.2";<br>
 *  FormulaTokenizer ft = new FormulaTokenizer(ftst);
 *	do
 *	{
 *  	String token = ft.nextToken();
 *  	//DO something with every token
 *  } while (ft.hasMoreTokens()); 
 *  
 */
@SuppressWarnings("unused")
public class FormulaTokenizer extends AbstractTokenizer{
	private int position;
	private int end;
	private String previousToken = null;
	private StringTokenizer tokenizer;
	private String formula;
	
	/**Initializes new tokenizer.
	 * 
	 * @param expression string to parse
	 */
	public FormulaTokenizer(String expression) {
		super();
		String expr = expression.toLowerCase();
		expr = expr.replace(" ", "");
		position = 0;
		end = 0;
		formula = expr;
		tokenizer = new StringTokenizer(expr, "+*-/%^()", true);
	}
	
	/**
	 * Returns true if there are more tokens to parse. False otherwise.
	 * 
	 * @return boolean result
	 */
	@Override
	public boolean hasMoreTokens(){
		return tokenizer.hasMoreTokens();
	}
	
	/**
	 * Returns the formula token.
	 * 
	 * @return token
	 */
	@Override
	public String nextToken(){
		position = end;
		previousToken = token;
		token = tokenizer.nextToken();
		int next = end + token.length();
		if (token.length() > 1 && token.endsWith("e")
				&& FormulaUtil.isDouble(token.substring(0, token.length() - 1))
				&& next + 1 < formula.length()
				&& (formula.charAt(next) == '-' || formula.charAt(next) == '+')
				&& Character.isDigit(formula.charAt(next + 1))) {
			token += tokenizer.nextToken() + tokenizer.nextToken();
		}
		end += token.length();
		return token;
	}
	
	/**
	 * Return true if current token is an operator. False otherwise.
	 * 
	 * @return result
	 */
	public boolean isOperator(){
		return FormulaUtil.isOperator(token);
	}
	
	/**
	 * Returns true if current token is double number. False otherwise.
	 * 
	 * @return result
	 */
	public boolean isNumber(){
		return FormulaUtil.isDouble(token);
	}
	
	/**
	 * Returns true if current position token is function. False otherwise.
	 * 
	 * @return result
	 */
	public boolean isFunction(){
		return FormulaUtil.isFunction(token);
	}
	
	/**
	 * Returns true if current position token is constant name (E, pi, etc.). False otherwise.
	 * 
	 * @return result
	 */
	public boolean isConstant(){
		return FormulaUtil.isConstant(token);
	}

	/**
	 * Returns true if current position token is variable. False otherwise.
	 * 
	 * @return result
	 */
	public boolean isVariable(){
		return FormulaUtil.isVariable(token);
	}
	
	@Override
	public String getPreviousToken(){
		return previousToken;
	}
	
	@Override
	public int getPosition(){
		return position;
	}
	
	@Override
	public void dispose() {
		tokenizer = null;
		token = null;
		previousToken = null;
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
}
