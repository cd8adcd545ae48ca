package lt.selmera.math;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Formula parser. Allows to create parser object by passing formula string as a parameter.
 * <br>
 * Usage example:<br>
 * x0+10*sin(x1+x2)&#47;20<br>
 * The formula can contain only variable named like x + variable index (no spaces allowed). Formula can contain operators brackets and functions.
 * The list of possible functions is defined in {@link FormulaUtil}.
 * For tokenizing formula the OOP programming technique is used. Every part of formula is some parsed
 * equation node. The layout of the nodes posses a tree layout.<br>
 * e.g. a + (b * (c - d))<br>
 *       +<br>
 *   a       *<br>
 *        b     -<br>
 *             c  d<br>
 * The calculation is done based on recursive algorithm. <br>
 * The nodes are defined in {@link AbstractFormulaParser} class as nested classes.<br>
 * The formula is parsed using following algorithm:<br>
 * <ul>
 * <li>parse formula using tokenizer</li>
 * <li>put parser tokens in a list</li>
 * <li>apply the infix to postfix algorithm and change the tokens order</li>
 * <li>link the numbers and variables to operators and functions nodes</li>
 * <li>get the root node of calculation tree</li>
 * <li>if need to make calculation the eval() function of tree root node is called</li>
 * </ul>
 */
@SuppressWarnings("unused")
public class FormulaParser extends AbstractFormulaParser {
	private Hashtable<String, Variable> variables = new Hashtable<String, Variable>();
	private ArrayList<Object> tokens = new ArrayList<Object>();
	protected AbstractNode rootNode;

	/**
	 * Creates instance of this class and parse the formula. Throws exception if formula parsing failed
	 * due wrong formula format.
	 *
	 * @param formula formula string to parse
	 * @throws Exception parsing exception
	 */
	public FormulaParser(String formula) throws Exception {
		registerNodes();
		toPostfix(formula);
		rootNode = buildTree();
	}

	/*
	 * changes order of tokens using
	 * infix to postfix algorithm. It means that changes formula, which is
	 * infix mathematics expression to formula where numerical values and operators
	 * are in chain and there is no need for brackets. E.g.
	 * 3+5*2 will change to:
	 * 3 5 2 * +
	 */
	private void toPostfix(String expr) throws Exception {

		Stack<Object> stack = new Stack<Object>();

		boolean isNumber = false;
		FormulaTokenizer tokenizer = new FormulaTokenizer(expr);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			isNumber = tokenizer.isNumber();
			if (isNumber || tokenizer.isVariable() || tokenizer.isConstant()) tokens.add(token);
			else if (tokenizer.isOperator() || tokenizer.isFunction()) {
				if (token.equals("-") && (tokenizer.getPreviousToken() != null || tokenizer.getPosition() == 0)){
					if (tokenizer.getPosition() == 0) tokens.add("0");
					else if (FormulaUtil.isLeftBracket(tokenizer.getPreviousToken()) ) tokens.add("0");
				}
				if (tokenizer.isLeftBracket()) stack.push(token);
				else {
					if (!stack.isEmpty()) {
						//get last operator
						String lastToken = (String) stack.peek();
						if (FormulaUtil.isDouble(lastToken) || FormulaUtil.isConstant(lastToken)) {
							stack.push(token);
						} else if (FormulaUtil.compareOperators(token,
								lastToken) < 0) {
							stack.push(token);
						} else if (tokenizer.isRightBracket()) {
							try{
								while (!FormulaUtil.isLeftBracket(lastToken)) {
									tokens.add(stack.pop());
									lastToken = (String) stack.peek();
								}
								stack.pop(); //pop LeftBracket token
								if (!stack.isEmpty() && FormulaUtil.isFunction((String) stack.peek()))
									tokens.add(stack.pop());
							}
							catch (Exception e){
								throw new Exception("Missmatched paranthesis in formula.");
							}
						} else {
							lastToken = (String) stack.pop();
							tokens.add(lastToken);
							while (FormulaUtil.compareOperators(token, lastToken) > 0) {
								if ((stack.isEmpty() || FormulaUtil.isLeftBracket((String) stack.peek())))
									break;
								lastToken = (String) stack.pop();
								tokens.add(lastToken);
							}
							stack.push(token);
						}
					} else stack.push(token);
				}
			}
		}
		//move the remaining operators to the output
		while (!stack.isEmpty()) tokens.add(stack.pop());
		tokenizer.dispose();
	}

	/*
	 * method which builds the tree of formula.
	 * The tree is built as a list of parameters and
	 * Node objects.
	 */
	private AbstractNode buildTree() throws Exception{
		boolean isBuilding = true;
    	boolean nothingMatched = false;
    	//Passes through the elements until one node is left or a pass matches nothing.
        while (isBuilding && !nothingMatched) {
            nothingMatched = true;
            int index = 0;
            while (index < tokens.size()) {
        	if (tokens.get(index) instanceof String){
        		try{
	            	String operator = (String) tokens.get(index);
	            	if (FormulaUtil.isOperator(operator)) {
	            		
	                    //Add Node instance from nodeHash
	                    AbstractNode node = (AbstractNode) nodeHash
	                            .get(operator).clone();
	                    bindRight(index, node, operator);
	                    
	                    bindLeft(index, node, operator);

	                    nothingMatched = false;
	            		tokens.remove(index);
	            		tokens.remove(index - 1);
	            		tokens.set(index - 2, node);
	            		index--;
	            		index--;
	                    if (index < 0) index = 0;
	            	}
	            	if (FormulaUtil.isFunction(operator)) {
	            		AbstractNode node = (AbstractNode) nodeHash
	                            .get(operator).clone();
	            		bindRight(index, node, operator);
	            		nothingMatched = false;
	            		tokens.remove(index);
	            		tokens.set(index - 1, node);
	            		index--;
	            		if (index < 0) index = 0;
	            	}
	            	if ( (FormulaUtil.isConstant(operator) || FormulaUtil.isDouble(operator) || FormulaUtil.isVariable(operator)) && tokens.size() == 1){
	            		if (FormulaUtil.isDouble(operator)){
	            			tokens.set(index, new Number(operator));
	            			nothingMatched = false;
	            		}
	            		else if (FormulaUtil.isVariable(operator)) {
	            			tokens.set(index, getVariable(operator));
	            			nothingMatched = false;
	            		}
	            		else {
	            			AbstractNode op = (AbstractNode) nodeHash
		                            .get(operator).clone();
	            			tokens.set(index, op);
	            			nothingMatched = false;
	            		}
	            	}
        		}
        		catch (Exception e){
        			throw new Exception("Error in formula detected. Please, check the formula.");
        		}
            }
            index++;
            }
            if (tokens.size() == 1 && tokens.get(0) instanceof AbstractNode) isBuilding = false;
        }
        if (nothingMatched){
        	throw new Exception("Error in formula encountered.");
        }
        return (AbstractNode) tokens.get(0);
	}

    /*
     * helper variable fetcher method
     */
    private AbstractNode getVariable(String key){
    	try{
    		Integer variableNumber = Integer.parseInt(key.substring(1));
			Variable var = null;
			//check if there are not already created variables
    		for (int i = 0; i < variables.size(); i++){
            	var = variables.get( 
                		"x" + variableNumber );
            	if (var != null) return var;
            }
    		var = new Variable(variableNumber);
    		variables.put("x" + variableNumber, var);
    		return var;
    	}
    	catch (Exception e){
    		if (key.equals("$index$")){
    			Variable indexVar = variables.get("index");
    			if (indexVar == null) {
    				indexVar = new Variable(-1);
    				variables.put("index", indexVar);
    			}
    			return indexVar;
			}
    		if (key.equals("$row$")){
    			Variable rowVar = variables.get("row");
    			if (rowVar == null) {
    				rowVar = new Variable(-1);
    				variables.put("row", rowVar);
    			}
    			return rowVar;
			}
    		if (key.equals("$column$")){
    			Variable columnVar = variables.get("column");
    			if (columnVar == null) {
    				columnVar = new Variable(-1);
    				variables.put("column", columnVar);
    			}
    			return columnVar;
			}
            throw new IllegalArgumentException(e);
    	}
    }
    
    /*
     * method to bind left part of operator node, expected to be 
     * String or AbstractNode
     */
    private void bindLeft(int index, AbstractNode node, String operator) throws Exception{
    	
        if (tokens.get(index-2) instanceof AbstractNode)
            node.setLeft((AbstractNode) tokens.get(index-2));
		else {
            String currentSymbol = (String) tokens.get(index-2); 
            if (FormulaUtil.isDouble(currentSymbol)) node.setLeft(new Number(
            		currentSymbol));
            else if (FormulaUtil.isConstant(currentSymbol)) {
                AbstractNode operatorNode = (AbstractNode) nodeHash
                        .get(currentSymbol)
                        .clone();
                node.setLeft(operatorNode);
            } else if (FormulaUtil.isVariable(currentSymbol)) {
            	// this is the formula variable. Let's create the variable and set it to current node
            	node.setLeft(getVariable(currentSymbol));
            } else throw new Exception("Illegal symbol in formula -> "+currentSymbol);

        }
    }
    
    /*
     * method to bind right part of operator node, expected to be 
     * String or AbstractNode
     */
    private void bindRight(int index, AbstractNode node, String operator) throws Exception{
        if (tokens.get(index-1) instanceof AbstractNode)
            node.setRight((AbstractNode) tokens.get(index-1));
        else {
            String symbol = (String) tokens.get(index-1); 
            if (FormulaUtil.isDouble(symbol)) {
                node.setRight(new Number(symbol));
            } else if (FormulaUtil.isConstant(symbol)) {
                AbstractNode operatorNode = (AbstractNode) nodeHash
                        .get(symbol)
                        .clone();
                node.setRight(operatorNode);
            } else if (FormulaUtil.isVariable(symbol)) {
            	node.setRight(getVariable(symbol));
            } else throw new Exception("Illegal symbol in formula -> "+symbol);
        }
    }
    
    /*
     * register all plain nodes of Class to hashtable for easy node identifying
     * (nodes themselves are AbstractNode instances)
     */
	private void registerNodes(){
		nodeHash.put("+", new Plus());
		nodeHash.put("-", new Minus());
		nodeHash.put("*", new Multiply());
		nodeHash.put("/", new Divide());
		nodeHash.put("%", new Module());
		nodeHash.put("^", new Pow());
		nodeHash.put("sin", new Sin());
		nodeHash.put("cos", new Cos());
		nodeHash.put("tan", new Tan());
		nodeHash.put("asin", new ASin());
		nodeHash.put("acos", new ACos());
		nodeHash.put("atan", new ATan());
		nodeHash.put("abs", new Abs());
		nodeHash.put("exp", new Exp());
		nodeHash.put("log", new Log());
		nodeHash.put("lg", new Lg());
		nodeHash.put("rnd", new Rnd());
		nodeHash.put("sqrt", new Sqrt());
		nodeHash.put("rad", new Rad());
		nodeHash.put("deg", new Deg());
		nodeHash.put("round", new Round());
		nodeHash.put("floor", new Floor());
		nodeHash.put("ceil", new Ceil());
		nodeHash.put("mean", new Mean());
		nodeHash.put("stdev", new StDev());
		nodeHash.put("variance", new Variance());
		nodeHash.put("pi", new PI());
		nodeHash.put("e", new E());
	}
	
	/**
	 * Method performs calculation using calculation nodes tree.
	 * 
	 * @return calculation result
	 */
	public double eval(){
		try{
			return rootNode.eval();
		}
		catch (NullPointerException e){
			throw new IllegalArgumentException("The variable values probably wasn't set.");
		}
	}
	
	/**
	 * Evaluates formula with specified variable value.
	 * 
	 * @param value variable value to use in some variables
	 * @return calculation result
	 * @throws IllegalArgumentException if there are less variables than in formula or if some other parsing error occurs
	 */
	public Double eval(double value) throws IllegalArgumentException{
		return eval(new Double[]{value});
	}
	
	/**
	 * Evaluates formula with specified variable values.
	 * 
	 * @param values double array of values
	 * @return calculation result
	 * @throws IllegalArgumentException if there are less variables than in formula or if some other parsing error occurs  
	 */
	public Double eval(Double[] values) throws IllegalArgumentException{
		setVariables(values);
		try{
			return rootNode.eval();
		}
		catch (NullPointerException e){
			throw new IllegalArgumentException("The variable values probably wasn't set.");
		}
	}
	
	/**
	 * Sets variable values. E.g if 3 variables are in formula, array of 3 
	 * values needs to be put in parameter. When more values is passed than
	 * in formula is, not used values are ignored.
	 * 
	 * @param values values of the variables x0, x1, ... in index order
	 */
	protected void setVariables(Double[] values){
		for (int i = 0; i < values.length; i++){
        	Variable var = variables.get( 
            		"x" + i );
        	if (var != null) var.setValue(values[i]);
        }
	}
	
	/**
	 * Set the index, row or column variables when calculating from sheet.
	 * 
	 * @param varType variable type can be equal to "index", "row" or "column"
	 * @param value matrix index, row or column.
	 */
	public void setVariable(String varType, int value){
		if (varType.equals("index") || varType.equals("row") || varType.equals("column")){
			Variable var = variables.get( varType );
        	if (var != null) var.setValue(Double.valueOf(value));
		}
		else throw new IllegalArgumentException("Variable name must be index, row or column.");
		
	}
	
	/**
	 * Frees the tokens and nodes, variables and other objects using in calculation.
	 */
	@Override
	public void dispose() {
		rootNode = null;
		nodeHash.clear();
		tokens.clear();
		variables.clear();
	}

	/**
	 * Finalizes the tokens and nodes, variables and other objects using during calculation.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
}
