/*
 * Evaluates a boolean formula. The constructor turns the formula into a postfix list using an
 * operator stack, then folds that list into a tree of logical nodes, and each numeric
 * sub-expression gets its own FormulaParser whose root node becomes a leaf. The sub-parsers are
 * kept so that setDataModel, setVariable and eval can hand them the model and variable values
 * before the tree is evaluated. Operator nodes are clones of prototypes registered in nodeHash.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.Stack;

import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.util.DoubleComparator;

/**
 *	LogicalParser makes possible to evaluate logical expresions represented by string.
 */
public class LogicalParser extends AbstractFormulaParser
{
	private AbstractOperation rootOperation;
	/**
	 * Holds strings after tokenizing, and during buildTree also the nodes that replace them, hence
	 * the Object elements.
	 */
	private ArrayList<Object> postfix = new ArrayList<>();
	private ArrayList<FormulaParser> subParsers = new ArrayList<>();
	/**
	 * Used only inside toPostfix and set to null once the remaining operators are drained.
	 */
	Stack<String> operatorStack;

	/*
	 * After instantiating the class the setDataModel() method must be called!
	 */
	public LogicalParser(String formula) throws Exception
	{
		this.registerOperators();

		//Try to transform the formula into postfix notation
		this.toPostfix(formula);

		// The tree is built before setDataModel can be called, so the sub-parsers get the model
		// later through the setDataModel override.
		this.rootOperation = this.buildTree();
	}

	/**
	 * Registers prototype nodes that buildTree clones for each occurrence, so every tree node is a
	 * separate instance; some spellings map to the same kind of node.
	 */
	private void registerOperators()
	{
		nodeHash.put("<", new Less());
		nodeHash.put(">", new Greater());

		nodeHash.put("<=", new LessOrEqual());
		nodeHash.put(">=", new GreaterOrEqual());
		nodeHash.put("==", new Equal());
		nodeHash.put("!=", new NotEqual());

		nodeHash.put("!", new Not());
		nodeHash.put("&&", new And());
		nodeHash.put("||", new Or());
		nodeHash.put("##", new XOr());

		nodeHash.put(".f", new False());
		nodeHash.put(".t", new True());
		nodeHash.put("false", new False());
		nodeHash.put("true", new True());
		nodeHash.put("null", new True());
	}

	private void toPostfix(String formula) throws Exception
	{
		this.operatorStack = new Stack<>();
		LogicalTokenizer tokenizer = new LogicalTokenizer(formula);
		boolean tmp;
		String symbol;
		while (tokenizer.hasMoreTokens())
		{
			symbol = tokenizer.nextToken();
			tmp = FormulaUtil.isBoolean(symbol);
			if (!tmp)
			{
				if (tokenizer.isOperator())
				{
					// Left brackets and negations are always pushed; a negation is popped right
					// after its operand or its closing bracket.
					if ((tokenizer.isLeftBracket()) || (tokenizer.isNegation()))
					{
						operatorStack.push(symbol);
					}
					else if (!operatorStack.isEmpty())
					{
						String operator = operatorStack.peek();
						// An operator that compares lower than the top pops stacked operators
						// until a left bracket or one it no longer ranks below, then is pushed
						// itself.
						if (!tokenizer.isLeftBracket() && !tokenizer.isRightBracket() && !FormulaUtil.isLeftBracket(operator) &&
								!FormulaUtil.isRightBracket(operator) &&
								FormulaUtil.compareOperators(symbol, operator) < 0)
						{
							do
							{
								postfix.add(operatorStack.pop());
							}
							while (!operatorStack.isEmpty() && !FormulaUtil.isLeftBracket(operatorStack.peek()) &&
									FormulaUtil.compareOperators(symbol, operatorStack.peek()) < 0);
							operatorStack.push(symbol);
						}
						else if (tokenizer.isRightBracket())
						{
							// Pops operators to the output down to the matching left bracket; an
							// empty stack throws here, and that is reported as mismatched
							// parentheses.
							try
							{
								while (!FormulaUtil.isLeftBracket(operator))
								{
									postfix.add(operatorStack.pop());
									operator = operatorStack.peek();
								}
								operatorStack.pop();

								// A pending "!" applies to the whole group, so !(a && b) outputs a
								// b && !.
								if (this.isTopOperator("!")) postfix.add(operatorStack.pop());
							}
							catch (Exception ex)
							{
								throw new Exception("Missmatched paranthesis in formula.");
							}
						}
						else
							operatorStack.push(symbol);
					}
					else
						operatorStack.push(symbol);
				}
				else if (symbol.equalsIgnoreCase("null") || tokenizer.isExpression())
				{
					// Numeric sub-expressions and the word null stay as strings for buildTree to
					// turn into nodes.
					postfix.add(symbol);
				}
			}
			else
			{
				// A pending "!" is popped at once, so it binds only to this constant.
				postfix.add(symbol);
				if (this.isTopOperator("!")) postfix.add(operatorStack.pop());
			}
		}

		// move the remaining operators to the postfix list
		tmp = operatorStack.isEmpty();
		// Pops every remaining operator; once the stack is empty, whether at the start or after
		// the last pop, the tokenizer is disposed and the stack released.
		while ((tmp || !operatorStack.isEmpty()))
		{
			if ((!tmp))
				postfix.add(operatorStack.pop());
			else
			{
				tokenizer.dispose();
				operatorStack.clear();
				operatorStack = null;
				break;
			}
			tmp = operatorStack.isEmpty();
		}
	}

	private boolean isTopOperator(String operator)
	{
		if (!this.operatorStack.isEmpty() && this.operatorStack.peek().equals(operator)) return true;
		return false;
	}

	private AbstractOperation buildTree() throws Exception
	{
		boolean failure = false;
		boolean done = false;
		int i = 0;
		String postfixSymbol;
		// repeat passes until a single operation remains or a pass changes nothing
		while (!done && !failure)
		{
			// Each pass starts as failed, and only folding an operator or a boolean constant
			// clears that. A pass that only replaces sub-formulas or nulls therefore ends the
			// loop, and the method throws.
			failure = true;
			for (i = 0; i < postfix.size(); i++)
			{
				if (postfix.get(i) instanceof String)
				{
					try
					{
						postfixSymbol = (String) postfix.get(i);

						//analyze binary logical operations
						if (!postfixSymbol.equals("!"))
						{
							// The right operand is at i − 1 and the left at i − 2. Both are
							// usually nodes by now, because postfix lists operands first and this
							// pass already replaced them. The three entries collapse into one node
							// at i − 2, so [a, b, <] becomes [Less(a, b)].
							if (FormulaUtil.isLogOperator(postfixSymbol))
							{
								AbstractNode parentNode = (AbstractNode) nodeHash.get(postfixSymbol).clone();
								this.linkRightOperand(i, parentNode, postfixSymbol);
								this.linkLeftOperand(i, parentNode, postfixSymbol);
								failure = false;
								postfix.remove(i);
								postfix.remove(i - 1);
								postfix.set(i - 2, parentNode);
								i -= 2;
								if (i < 0) i = 0;
								continue;
							}
						}
						else
						{
							// Negation takes its single operand from i − 1 as the right child and
							// collapses the two entries into one.
							AbstractNode parentNode = (AbstractNode) nodeHash.get(postfixSymbol).clone();
							this.linkRightOperand(i, parentNode, postfixSymbol);
							failure = false;
							postfix.remove(i);
							postfix.set(i - 1, parentNode);
							i -= 1;
							if (i < 0) i = 0;
							continue;
						}

						//analyze logical constants
						if (FormulaUtil.isBoolean(postfixSymbol))
						{
							AbstractNode parentNode = (AbstractNode) nodeHash.get(postfixSymbol).clone();
							postfix.set(i, parentNode);
							failure = false;
							continue;
						}

						if (postfixSymbol.equalsIgnoreCase("null"))
						{
							postfix.set(i, new Null());
							continue;
						}

						//if postfix symbol is not a binary logical operand then it must be a parsable expression
						try
						{
							// Any other string is parsed as a numeric sub-expression and replaced
							// in place by its root node.
							this.parseSubFormula(i, postfixSymbol);
							continue;
						}
						catch (Exception ex)
						{
							throw new Exception("Error in logical expresion detected. No logical operations defined.");
						}
					}
					catch (Exception ex1)
					{
						throw new Exception("Error in formula detected. Please, check the formula.");
					}
				}
			}

			// Finishes only when one logical node remains; a lone numeric node does not count.
			if ((postfix.size() == 1) && (postfix.get(0) instanceof AbstractOperation)) done = true;
		}

		if (failure) throw new Exception("Error in formula encountered.");
		return (AbstractOperation) postfix.get(0);
	}

	/**
	 * Records the sub-parser so later model, variable, eval and dispose calls reach it.
	 */
	private void parseSubFormula(int index, String subFormula) throws Exception
	{
		FormulaParser fp = new FormulaParser(subFormula);
		fp.setDataModel(this.dataModel);
		this.postfix.set(index, fp.rootNode);
		this.subParsers.add(fp);
	}

	@Override
	public void setDataModel(DataModel dataModel)
	{
		super.setDataModel(dataModel);

		for (FormulaParser fp : this.subParsers)
		{
			fp.setDataModel(dataModel);
		}
	}

	public void setVariable(String handle, int newId)
	{
		for (FormulaParser fp : this.subParsers)
		{
			fp.setVariable(handle, newId);
		}
	}

	/**
	 * Attaches the entry two places before the operator as the left child when it is a node; a
	 * string goes to parseSubFormula instead, and a failure is reported as an illegal symbol.
	 */
	private void linkLeftOperand(int i, AbstractNode parentNode, String postfixSymbol) throws Exception
	{
		if (postfix.get(i - 2) instanceof AbstractNode)
		{
			parentNode.setLeft((AbstractNode) postfix.get(i - 2));
		}
		else
		{
			String leftSymbol = (String) postfix.get(i - 2);
			try
			{
				this.parseSubFormula(i, leftSymbol);
			}
			catch (Exception ex)
			{
				throw new Exception("Illegal symbol in formula -> " + leftSymbol);
			}
		}
	}

	private void linkRightOperand(int i, AbstractNode parentNode, String postfixSymbol) throws Exception
	{
		if (postfix.get(i - 1) instanceof AbstractNode)
		{
			parentNode.setRight((AbstractNode) postfix.get(i - 1));
		}
		else
		{
			String rightSymbol = (String) postfix.get(i - 1);
			try
			{
				this.parseSubFormula(i, rightSymbol);
			}
			catch (Exception ex)
			{
				throw new Exception("Illegal symbol in formula -> " + rightSymbol);
			}
		}
	}

	public boolean eval()
	{
		try
		{
			return this.rootOperation.evaluate();
		}
		catch (NullPointerException e)
		{
			// A NullPointerException from the tree is reported as variable values that were not
			// set.
			throw new IllegalArgumentException("The variable values probably wasn't set.");
		}
	}

	public boolean eval(double value)
	{
		return this.eval(new Double[]{value});
	}

	public boolean eval(Double[] values)
	{
		// Every sub-parser gets the same values before the tree is evaluated.
		for (FormulaParser fp : this.subParsers)
		{
			fp.setVariables(values);
		}

		try
		{
			return this.rootOperation.evaluate();
		}
		catch (NullPointerException e)
		{
			throw new IllegalArgumentException("The variable values probably wasn't set.");
		}
	}

	@Override
	public void dispose()
	{
		for (FormulaParser fp : this.subParsers)
		{
			fp.dispose();
		}
		this.subParsers.clear();
		this.rootOperation = null;
		// nodeHash is cleared as well, so no more operator nodes can be cloned afterwards.
		nodeHash.clear();
	}

	@Override
	protected void finalize() throws Throwable
	{
		this.dispose();
		super.finalize();
	}

	/**
	 * Logical nodes give their result through evaluate(); their numeric eval() throws, so they
	 * cannot serve as numeric operands.
	 */
	abstract class AbstractOperation extends AbstractNode
	{
		public abstract boolean evaluate() throws NullPointerException;

		@Override
		public Double eval()
		{
			throw new RuntimeException("Cannot calculate numerical value of the logical expression.");
		}
	}

	class Less extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			try
			{
				// A null value on either side fails to unbox, and so does a missing child; the
				// result is then false rather than an exception, so a Null leaf makes every
				// ordering comparison false.
				return getLeft().eval() < getRight().eval();
			}
			catch (NullPointerException ex)
			{
				return false;
			}
		}

		@Override
		public Object clone()
		{
			return new Less();
		}
	}

	class LessOrEqual extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			try
			{
				return getLeft().eval() <= getRight().eval();
			}
			catch (NullPointerException ex)
			{
				return false;
			}
		}

		@Override
		public Object clone()
		{
			return new LessOrEqual();
		}
	}

	class Greater extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			try
			{
				return getLeft().eval() > getRight().eval();
			}
			catch (NullPointerException ex)
			{
				return false;
			}
		}

		@Override
		public Object clone()
		{
			return new Greater();
		}
	}

	class GreaterOrEqual extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			try
			{
				return getLeft().eval() >= getRight().eval();
			}
			catch (NullPointerException ex)
			{
				return false;
			}
		}

		@Override
		public Object clone()
		{
			return new GreaterOrEqual();
		}
	}

	class Equal extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			// If either side is a logical node, the two booleans are compared instead of numbers.
			if (getLeft() instanceof AbstractOperation || getRight() instanceof AbstractOperation)
			{
				return ((AbstractOperation) getLeft()).evaluate() ==
						((AbstractOperation) getRight()).evaluate();
			}
			else
			{
				// With a null on either side, references are compared, so the result is true only
				// when both sides yield null.
				if (getLeft().eval() == null || getRight().eval() == null)
				{
					return getLeft().eval() == getRight().eval();
				}
				return DoubleComparator.equals(getLeft().eval().doubleValue(), getRight().eval().doubleValue());
			}
		}

		@Override
		public Object clone()
		{
			return new Equal();
		}
	}

	class NotEqual extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			if (getLeft() instanceof AbstractOperation || getRight() instanceof AbstractOperation)
			{
				return ((AbstractOperation) getLeft()).evaluate() !=
						((AbstractOperation) getRight()).evaluate();
			}
			else
			{
				if (getLeft().eval() == null || getRight().eval() == null)
				{
					// True when exactly one side is null.
					return getLeft().eval() != getRight().eval();
				}
				return !DoubleComparator.equals(getLeft().eval().doubleValue(), getRight().eval().doubleValue());
			}
		}

		@Override
		public Object clone()
		{
			return new NotEqual();
		}
	}

	class Not extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			// Reads only the right child, which is where buildTree attaches the negated operand.
			return !((AbstractOperation) this.getRight()).evaluate();
		}

		@Override
		public Object clone()
		{
			return new Not();
		}
	}

	class And extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			// Short-circuits: the right side is evaluated only when the left is true.
			return ((AbstractOperation) getLeft()).evaluate() &&
					((AbstractOperation) getRight()).evaluate();
		}

		@Override
		public Object clone()
		{
			return new And();
		}
	}

	class Or extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			// The right side is evaluated only when the left is false.
			return ((AbstractOperation) getLeft()).evaluate() ||
					((AbstractOperation) getRight()).evaluate();
		}

		@Override
		public Object clone()
		{
			return new Or();
		}
	}

	class XOr extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			// Unlike And and Or, both sides are always evaluated.
			return ((AbstractOperation) getLeft()).evaluate() ^
					((AbstractOperation) getRight()).evaluate();
		}

		@Override
		public Object clone()
		{
			return new XOr();
		}
	}

	class True extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			return true;
		}

		@Override
		public Object clone()
		{
			return new True();
		}
	}

	class False extends AbstractOperation
	{
		@Override
		public boolean evaluate()
		{
			return false;
		}

		@Override
		public Object clone()
		{
			return new False();
		}
	}

	class Null extends AbstractNode
	{
		@Override
		public Double eval()
		{
			return null;
		}

		@Override
		public Object clone()
		{
			return new Null();
		}
	}
}
