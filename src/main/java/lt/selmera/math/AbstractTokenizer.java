package lt.selmera.math;

/**
 * Class used for formula parsing.
 *
 */

public abstract class AbstractTokenizer {
    /**
     * The current token.
     */
    protected String token = null;

    /**
     * @return <code>true</code> if the tokenizer has more tokens to process. This also means
     * that there is a valid current token.
     */
    public abstract boolean hasMoreTokens();

    /**
     * Proceeds to the next token.
     * @return the new token.
     */
    public abstract String nextToken();

    /**
     * Returns the previous token that this token moved from.
     * @return the previous token or <code>null</code> if the tokenizer is at it's initial position.
     */
    public abstract String getPreviousToken();

    /**
     * Returns the position of the token in the source stream.
     * @return the number of the token in the stream.
     */
    public abstract int getPosition();

    /**
     * Frees the tokenizer. Normally it is should be called at the end of the parsing process to free the
     * allocated streams and other resources.
     */
    public abstract void dispose();

    /**
     * Checks if the current token is left bracket.
     *
     * @return <code>true</code> if the current token is left bracket.
     * <code>false</code> otherwise
     */
    public boolean isLeftBracket() {
        return FormulaUtil.isLeftBracket(token);
    }

    /**
     * Checks if the current token is right bracket.
     * @return <code>true</code> if the current token is right bracket.
     * <code>false</code> otherwise
     */
    public boolean isRightBracket() {
        return FormulaUtil.isRightBracket(token);
    }
}
