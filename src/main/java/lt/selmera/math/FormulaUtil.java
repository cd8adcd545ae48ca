package lt.selmera.math;

/**
 * Utility class used for formula parsing.
 *
 */
public class FormulaUtil {
	protected static final String operators="+*-/%^()";
	private static final String[] functionNames = { "sin", "cos", "tan", "asin",
		"acos", "atan", "abs", "exp", "log", "lg", "sqrt", "rad", "deg",
		"round", "floor", "ceil", "mean", "stdev", "variance"};
	private static final String[] constantNames =  { "PI", "E", "rnd" };
	private static final String variablePrefix = "x";
	protected static final String[] logOperation = {"&&", "||", "!", 
		"!=", "==", "<", "<=", ">", ">=", "(", ")", "##"};
	private static final String[] booleanNames ={".f", ".t", "false", "true"};
	
	protected static final String logDelimiters = "&|!=<>()#";
	
	private FormulaUtil(){}
	
	/*
	 * Utility function to identify whether current
	 * token is variable.
	 * 
	 */
	public static boolean isVariable(String param){
		if (param.equals("$index$") || param.equals("$row$") || param.equals("$column$")) return true;
		if (!param.startsWith(variablePrefix)) return false;
		try {
			if (param.length() <= 1){
				throw new IllegalArgumentException("There is no index specified to x variable. e.g. x0, x1 and etc.");
			}
			return isInteger(param.substring(1));
		}
		catch (Exception e){
			throw new IllegalArgumentException("There is no index specified to x variable. e.g. x0, x1 and etc.");
		}
	}
	
    /*
     * compares two oprerators used in formula. e.g.
     * * has one level bigger priority than +
     */
    public static int compareOperators(String token1, String token2) throws Exception{
    	int precedence1 = precedence(token1);
    	int precedence2 = precedence(token2);
    	
        if (precedence1 > precedence2) {
			return -1;
		} else if (precedence1 < precedence2) {
			return 1;
		} else {
			return 0;
		}
    }
    
    /*
     * helper method to identify what is priority of current operator
     */
    static int precedence(String token) throws Exception{
		if (token.equals("+") || token.equals("-")) {
		    return 5;
		} else if (token.equals("*")||token.equals("/") || token.equals("%")) {
		    return 6;
		} else if (token.equals("^")) {
		    return 7;
		} else if (isFunction(token)) {
		    return 8;
		} else if (token.equals("(") || token.equals(")")) {
			return 0;
		} else if (token.equals("!")){
			return 1;
		} else if (token.equals("&&") || token.equals("##")){
			return 3;
		} else if (token.equals("||")){
			return 4;
		} else if (token.equals("!=") || token.equals("==") || token.equals(">=")
				|| token.equals("<=") || token.equals("<") || token.equals(">")) {
			return 2;
		} else {
		    throw new Exception(
			    "Wrong delimeter supplied for comparison. Only +-*/%^() are allowed.");
		}
	    }
    
    /*
     * simple method to say true if input string contains token char
     */
	static boolean containsChar(String input, String token){
		for (int i = 0; i < input.length(); i++){
			if (token.equals(String.valueOf(input.charAt(i)))) return true;
		}
		return false;
	}
	
    /**
     * Returns true if token is left bracket. False otherwise.
     * 
     * @param token to validate
     * @return result of validation
     */
    public static boolean isLeftBracket(String token) {
	if (token.equals("(")) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns true if token is right bracket. False otherwise.
     * 
     * @param token to validate
     * @return result of validation
     */
    public static boolean isRightBracket(String token) {
	if (token.equals(")")) {
	    return true;
	} else {
	    return false;
	}
    }
    
    /**
     * Returns true if token is constant name. False otherwise.
     * 
     * @param token to validate
     * @return result of validation
     */
    public static boolean isConstant(String token) {
    	for (int i = 0; i < constantNames.length; i++){
    		if (constantNames[i].equalsIgnoreCase(token)) return true;
    	}
    	return false;
	}
    
    /**
     * Returns true if token is function name (sin, asin, tan, etc.). False otherwise.
     * 
     * @param token to validate
     * @return result of validation
     */
    public static boolean isFunction(String token) {
    	for (int i = 0; i < FormulaUtil.functionNames.length; i++){
    		if (FormulaUtil.functionNames[i].equalsIgnoreCase(token)) return true;
    	}
    	return false;
	}
    
    /**
     * Returns true if token is double number. False otherwise.
     * 
     * @param token to validate
     * @return result of validation
     */
   public static boolean isDouble(String token){
    	try{
    		Double.parseDouble(token);
    		return true;
    	}
    	catch (Exception e){
    		return false;
    	}
    }
   
   public static boolean isInteger(String token){
   	try{
   		Integer.parseInt(token);
   		return true;
   	}
   	catch (Exception e){
   		return false;
   	}
   }
    
   /**
    * Returns true if token is an operator. False otherwise.
    * 
    * @param token to validate
    * @return result of validation
    */
   public static boolean isOperator(String token) {
       if (operators.contains(token)) return true;
       return false;
   }
   
   /**
    * Returns true if token is a logical operator. False otherwise.
    * 
    * @param token to validate
    * @return result of validation
    */
   public static boolean isLogOperator(String token){
	   for (String s: logOperation) if (s.equals(token)) return true;
	   return false;
   }
   
   /**
    * Returns true if expression is mathematical expression. False otherwise.
    * 
    * @param expression to parse
    * @return result of validation
    */
   public static boolean isExpression(String expression){
	   FormulaParser parser = null;
   	try{
   		parser = new FormulaParser(expression);
   		parser.dispose();
   	}
   	catch (Exception e){
   		return false;
   	}
   	return true;
   }
   
   /**
    * Returns true if token is logical constant name. False otherwise.
    * 
    * @param token to validate
    * @return result of validation
    */
   public static boolean isBoolean(String token){
	   for (String name: booleanNames){
		   if (name.equalsIgnoreCase(token)) return true;
	   }
	   return false;
   }
}
