package lt.selmera.math;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogicalTokenizer extends AbstractTokenizer {
	ArrayList<String> tokens = new ArrayList<>();
	private int position = 0;
	private String previousToken = null;
	private int consumedLength = 0;
	
	public LogicalTokenizer(String _formula) throws Exception {
		super();		
		
		String formula = _formula.replace(" ", "").toLowerCase();
		ArrayList<String> rawTokens = new ArrayList<>();
		
		tokenize(formula, rawTokens);
		
		String expression = "";
		int logOpIndx = 0;
		for(int i = 0;i < rawTokens.size(); i++) {
			boolean checked = false;
			String rawToken = rawTokens.get(i);				
			if(FormulaUtil.isLogOperator(rawToken) && !FormulaUtil.isLeftBracket(rawToken) && !FormulaUtil.isRightBracket(rawToken)) {
				splitByBrackets(i, expression, logOpIndx, rawTokens);
				this.tokens.add(rawToken);
				logOpIndx = i + 1;
				expression = "";
				checked = true;				
			}
			
			if(i + 1 == rawTokens.size() && !checked) {
				expression = expression + rawToken;
				splitByBrackets(i + 1, expression, logOpIndx, rawTokens);
				checked = true;
			}
						
			if(!checked) {
				expression = expression + rawToken;
			}			
		}
	}		
	
	/**
	 * If logical expression starts or ends with braces e.g.:
	 * (a & b)|(c & d)
	 * then last rights and first lefts should be removed
	 * 
	 * @param logicOperatorIndex index of the token after the expression
	 * @param token expression text between logical operators
	 * @param startPos index of the first token of the expression
	 * @param rawTokens raw tokens
	 */
	private void splitByBrackets(int logicOperatorIndex, String token, int startPos, ArrayList<String> rawTokens) {
		ArrayList<Integer> leftInd = new ArrayList<>();//expression starts with
		ArrayList<Integer> rightInd = new ArrayList<>();//expression ends with
		
		//collect positions of left brackets
		for(int i = 0;i < token.length(); i++) {
			if(FormulaUtil.isLeftBracket(""+token.charAt(i))) {
				leftInd.add(i);				
			}			
		}
		
		for(int i = token.length() - 1; i >= 0; i--) {//desc traversal
			if(FormulaUtil.isRightBracket(""+token.charAt(i))) {
				rightInd.add(i);				
			}			
		}
		
		//brackets inside the token are not balanced
		if(leftInd.size() != rightInd.size()) {
			//removing sub braces at start
			if(leftInd.size() > rightInd.size()) {
				int start = 0;
				int last = 0;
				int length = 0;
				for(int i = 0; i < leftInd.size(); i++) {
					length = leftInd.size() - last;
					if(length == rightInd.size()) {
						break;
					}
					
					if(leftInd.get(i) == i) {
						last++;
						start = i;
					} else {
						break;
					}
				}				
				if(last > 0) {					
					addTokens(startPos, startPos + last, rawTokens);
					//removes all sub braces at start
					token = token.substring(leftInd.get(start) + 1);
					addToken(startPos + last, logicOperatorIndex, token, rawTokens);															
				}else {
					addTokens(startPos, logicOperatorIndex, rawTokens);
				}		
				//as temporary lists are used throw them away
				leftInd.clear();
				rightInd.clear();
				return;
			} else {
				int start = 0;
				int last = 0;
				int length = 0;
				for(int i = 0; i < rightInd.size(); i++) {
					length = leftInd.size();
					if(length == rightInd.size() - last) {
						break;
					}
					
					if(rightInd.get(i) == token.length() - i - 1) {
						last++;
						start = i;
					} else {
						break;
					}
				}
				
				if(last > 0) {
					token = token.substring(0, rightInd.get(start));
					addToken(startPos, logicOperatorIndex - last, token, rawTokens);
					addTokens(logicOperatorIndex - last, logicOperatorIndex, rawTokens);
				}else {
					addTokens(startPos, logicOperatorIndex, rawTokens);
				}
				leftInd.clear();
				rightInd.clear();
				return;
			}			
		}

		addToken(startPos, logicOperatorIndex, token, rawTokens);
		leftInd.clear();
		rightInd.clear();
	}

	/**
	 * adds {@code expression} as a single token if it is an expression,
	 * otherwise adds the raw tokens from {@code inx} to {@code end}
	 * 
	 * @param inx first raw token index
	 * @param end raw token index to stop before
	 * @param expression expression text
	 * @param rawTokens raw tokens
	 */
	private void addToken(int inx, int end, String expression, ArrayList<String> rawTokens) {		
		if(FormulaUtil.isExpression(expression)) {
			this.tokens.add(expression);
			return;
		}
		
		addTokens(inx, end, rawTokens);
	}

	/**
	 * adds sequence of tokens to 'tokens' member
	 * 
	 * @param inx first raw token index
	 * @param end raw token index to stop before
	 * @param rawTokens raw tokens
	 */
	private void addTokens(int inx, int end, ArrayList<String> rawTokens) {
		for(int i = inx; i < end; i++) {
			this.tokens.add(rawTokens.get(i));
		}
	}

	private void tokenize(String formula, ArrayList<String> rawTokens) {
		StringTokenizer tokenizer = new StringTokenizer(formula, "&|!=<>()#", true);
		
		String token = null;
		String nextToken = "";
		while(true) {
        	if(!tokenizer.hasMoreTokens() && token == null) break;
        	if(tokenizer.hasMoreTokens() && token == null) token = tokenizer.nextToken();
        	
        	if("&|!=<>()#".contains(token)) {
            	if(tokenizer.hasMoreTokens()) {
            		nextToken = tokenizer.nextToken();
            	}else {
            		rawTokens.add(token);
            		break;//last token is a lone delimiter, added as is
            	}
            	String logicalToken = token + nextToken;
            	
            	if(FormulaUtil.isLogOperator(logicalToken)) {
            		rawTokens.add(logicalToken);
            		token = null;
            		nextToken = "";
            		continue;
            	}else {
            		rawTokens.add(token);
            		token = nextToken;
            		nextToken = "";
            	}
        	}else {
        		rawTokens.add(token);
        		token = null;
        	}
        }
	}
	
	@Override
	public boolean hasMoreTokens() {
		return !tokens.isEmpty();
	}
	
	@Override
	public String nextToken() {
		position = consumedLength;
		
		String next = tokens.get(0);
		tokens.remove(0);
		previousToken = token;
		token = next;
		consumedLength += token.length();
		return next;
	}
	
	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public String getPreviousToken() {
		return previousToken;
	}
	
	@Override
	public void dispose() {
		previousToken = null;
		tokens.clear();
	}

	public boolean isExpression() {
		return FormulaUtil.isExpression(token);
	}
	
	public boolean isOperator() {
		return FormulaUtil.isLogOperator(token);
	}
	
	public boolean isNegation() {
		return token.equals("!");
	}
	
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
}
