/*
 * Defines the expression-tree nodes that formula parsers build and evaluate, together with the
 * data model that the statistical nodes read. Each node has a left and a right child link. Binary
 * operators such as Minus or Divide combine both children, functions such as Sqrt or Mean use only
 * the right child, and leaves such as Number, Variable, E and PI ignore both. Evaluation is
 * recursive: eval() on the root calls eval() on its children and returns a Double. The nodes are
 * inner classes, so each statistical node reads the dataModel of the parser instance that created
 * it, and that model must be set before evaluation.
 */
package lt.selmera.math;

import java.io.Serializable;
import java.util.Hashtable;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Base class of the formula parsers. Holds the node types of the expression tree.
 */
public abstract class AbstractFormulaParser implements Serializable {
    /**
     * Cache of nodes.
     */
    protected Hashtable<String, AbstractNode> nodeHash = new Hashtable<String, AbstractNode>();
    
    /**
     * Data model that is assigned to the formula. Different instances of the parser can have
     * different models assigned.
     */
    protected DataModel dataModel = null;

    /**
     * Returns the data model this parser works on.
     * @return the parser data model.
     */
    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * Sets the data model for this parser.
     * @param dataModel the parser data model.
     */
    public void setDataModel(DataModel dataModel) {
        // Statistical nodes read this field each time they are evaluated, not when the tree is
        // built. A model set after the tree exists still takes effect, and replacing it changes
        // later results.
        this.dataModel = dataModel;
    }

    /**
     * Disposes all the objects of the parser.
     */
    public abstract void dispose();

    /***********************************************************************************
     ******************************** NODE [Variance] **********************************
     ***********************************************************************************/
    class Variance extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The model is checked at evaluation time, and a null model gives
            // IllegalArgumentException rather than NullPointerException.
            if (dataModel == null) {
                throw new IllegalArgumentException("Can't perform statistical evaluation. " +
                        "Please set data model to the Formula parser.");
            }
            
            // Only a bare Variable is accepted as the argument, so a subtree such as a sum inside
            // the brackets is rejected. The variable's index is used as an ordinal into
            // DataColumnType.values(), so it must lie between 0 and the number of constants minus
            // one, or the array access throws ArrayIndexOutOfBoundsException.
            if (getRight() instanceof Variable) {
                Variable var = (Variable)getRight();
                return Statistics.variance(dataModel.castToArray(), DataColumnType.values()[var.getIndex()]);
            } else {
                throw new IllegalArgumentException("The variance function has to go with variable inside the brackets.");
            }
        }
        
        @Override
        public Object clone() {
            // The copy has no children, and its argument must be linked again through setRight.
            return new Variance();
        }
    }
    
    /***********************************************************************************
     ********************************* NODE [StDev] ************************************
     ***********************************************************************************/
    class StDev extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            if (dataModel == null) {
                throw new IllegalArgumentException("Can't perform statistical evaluation. " +
                        "Please set data model to the Formula parser.");
            }
            
            // Same checks as Variance: a model must be set and the argument must be a single
            // Variable. The Variable is never evaluated; only its column index is used.
            if (getRight() instanceof Variable) {
                Variable var = (Variable)getRight();
                return Statistics.stdev(dataModel.castToArray(), DataColumnType.values()[var.getIndex()]);
            } else {
                throw new IllegalArgumentException("The stdev function has to go with variable inside the brackets.");
            }
        }
        
        @Override
        public Object clone() {
            return new StDev();
        }
    }
    
    /***********************************************************************************
     ********************************* NODE [Mean] *************************************
     ***********************************************************************************/
    class Mean extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            if (dataModel == null) {
                throw new IllegalArgumentException("Can't perform statistical evaluation. " +
                        "Please set data model to the Formula parser.");
            }
            
            // The column is read whole from the model, so any value set on the Variable through
            // setValue plays no part in the mean.
            if (getRight() instanceof Variable) {
                Variable var = (Variable)getRight();
                return Statistics.mean(dataModel.castToArray(), DataColumnType.values()[var.getIndex()]);
            } else {
                throw new IllegalArgumentException("The mean function has to go with variable inside the brackets.");
            }
        }
        
        @Override
        public Object clone() {
            return new Mean();
        }
    }
    
    /***********************************************************************************
     ********************************* NODE [Pow] **************************************
     ***********************************************************************************/
    class Pow extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The left child is the base and the right child the exponent, so a tree for 2 and 3
            // gives StrictMath.pow(2.0, 3.0) = 8.0. A missing child throws NullPointerException
            // when eval() is called on it.
            return StrictMath.pow(getLeft().eval(), getRight().eval());
        }
        
        @Override
        public Object clone() {
            return new Pow();
        }
    }
    
    /***********************************************************************************
     ****************************** NODE [e euler constant] ****************************
     ***********************************************************************************/
    class E extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Leaf node: both children are ignored.
            return Math.E;
        }
        
        @Override
        public Object clone() {
            // Returns this instance rather than a copy, so a clone shares this node and its left
            // and right links with the original. Setting a child on the clone also sets it on the
            // original.
            return this;
        }
    }
    
    /***********************************************************************************
     ********************************* NODE [PI] ***************************************
     ***********************************************************************************/
    class PI extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            return Math.PI;
        }
        
        @Override
        public Object clone() {
            // Same sharing as E.clone: every clone is this one node.
            return this;
        }
    }

    /***********************************************************************************
     ******************************** NODE [Ceil] **************************************
     ***********************************************************************************/
    class Ceil extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Rounds toward positive infinity, for example -1.5 gives -1.0 and 1.2 gives 2.0.
            return Math.ceil(getRight().eval());
        }
        
        @Override
        public Object clone() { 
            return new Ceil();
        }
    }
    
    /***********************************************************************************
     ********************************* NODE [Floor] ************************************
     ***********************************************************************************/
    class Floor extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Rounds toward negative infinity, for example -1.5 gives -2.0 and 1.8 gives 1.0.
            return Math.floor(getRight().eval());
        }
        
        @Override
        public Object clone() { 
            return new Floor();
        }
    }
    
    /***********************************************************************************
     ********************************* NODE [Round] ************************************
     ***********************************************************************************/
    class Round extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Math.round(double) returns a long and rounds halves upward: 2.5 gives 3 and -2.5
            // gives -2. The cast turns the result back into a double, and NaN rounds to 0.
            return (double)Math.round(getRight().eval().doubleValue());
        }
        
        @Override
        public Object clone() { 
            return new Round();
        }
    }
    
    /***********************************************************************************
     ******************************** NODE [Deg] ***************************************
     ***********************************************************************************/
    class Deg extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Converts radians to degrees, for example Math.PI gives 180.0.
            return Math.toDegrees(getRight().eval());
        }
        
        @Override
        public Object clone() { 
            return new Deg();
        }
    }
    
    /***********************************************************************************
     ******************************** NODE [Rad] ***************************************
     ***********************************************************************************/
    class Rad extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Converts degrees to radians, for example 180 gives Math.PI.
            return Math.toRadians(getRight().eval());
        }
        
        @Override
        public Object clone() { 
            return new Rad();
        }
    }

    /***********************************************************************************
     *********************************** NODE [SQRT] ***********************************
     ***********************************************************************************/
    class Sqrt extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The right child is evaluated once for this check and again for the result. Negative
            // input is rejected, while NaN and -0.0 pass the test and give NaN and -0.0.
            if (getRight().eval() < 0) {
                throw new IllegalArgumentException("The square can be calculated from parameter greater or equal to 0");
            }
            return Math.sqrt(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Sqrt();
        }
    }
    
    /***********************************************************************************
     ************************************ NODE [RANDOM] ********************************
     ***********************************************************************************/
    class Rnd extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Leaf node that ignores both children. It gives a value in [0.0, 1.0) and a new value
            // on each eval().
            return Math.random();
        }
        
        @Override
        public Object clone() {
            return new Rnd();
        }
    }

    /***********************************************************************************
     ********************************** NODE [LG] **************************************
     ***********************************************************************************/
    class Lg extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Zero and negative input are rejected before the log is taken. NaN passes the test
            // and yields NaN.
            if (getRight().eval() <= 0) {
                throw new IllegalArgumentException("The log parameter must be greater than 0");
            }
            
            // Computes the base-10 log by change of base: for 100 the quotient of natural logs is
            // about 2.0, subject to the rounding of the division.
            return StrictMath.log(getRight().eval())/ StrictMath.log(10);
        }

        @Override
        public Object clone() {
            return new Lg();
        }
    }

    /***********************************************************************************
     ********************************* NODE [Ln] ***************************************
     ***********************************************************************************/
    class Log extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Natural logarithm (base e) with the same domain check as Lg, so Math.E gives 1.0 and
            // 0 is rejected.
            if (getRight().eval() <= 0) {
                throw new IllegalArgumentException("The log parameter must be greater than 0");
            }
            
            return StrictMath.log(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Log();
        }
    }

    /***********************************************************************************
     *********************************** NODE [Exp] ************************************
     ***********************************************************************************/
    class Exp extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Large inputs overflow: StrictMath.exp(710) is positive infinity, and very negative
            // inputs underflow to 0.0.
            return StrictMath.exp(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Exp();
        }
    }

    /***********************************************************************************
     *********************************** NODE [Abs] ************************************
     ***********************************************************************************/
    class Abs extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            return Math.abs(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Abs();
        }
    }

    /***********************************************************************************
     ********************************** NODE [aTan] ************************************
     ***********************************************************************************/
    class ATan extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The result lies in [-PI/2, PI/2]. No domain check is needed because atan is defined
            // for every real number.
            return StrictMath.atan(getRight().eval());
        }

        @Override
        public Object clone() {
            return new ATan();
        }
    }

    /***********************************************************************************
     *********************************** NODE [aCos] ***********************************
     ***********************************************************************************/
    class ACos extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Inputs outside [-1, 1] are rejected, but both endpoints are allowed, so 1 gives 0.0.
            // NaN fails both comparisons and passes through as NaN.
            if (getRight().eval() > 1 || getRight().eval() < -1) {
                throw new IllegalArgumentException("acos parameter should be between [-1;1]");
            }
            
            return StrictMath.acos(getRight().eval());
        }

        @Override
        public Object clone() {
            return new ACos();
        }
    }

    /***********************************************************************************
     *********************************** NODE [aSin] ***********************************
     ***********************************************************************************/
    class ASin extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Same range test as ACos; here -1 gives -PI/2 and 1 gives PI/2.
            if (getRight().eval() > 1 || getRight().eval() < -1) {
                throw new IllegalArgumentException("asin parameter should be between [-1;1]");
            }
            
            return StrictMath.asin(getRight().eval());
        }

        @Override
        public Object clone() {
            return new ASin();
        }
    }

    /***********************************************************************************
     ********************************** NODE [Tan] *************************************
     ***********************************************************************************/
    class Tan extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The radian argument is converted to degrees only to detect odd multiples of 90,
            // where the tangent is undefined.
            double currentDegree = getRight().eval() * 180 / Math.PI;
            // Both tests must hold: the absolute degree value divides evenly by 90, and the
            // quotient modulo 2 equals 1 as judged by DoubleComparator.equals. An argument that
            // converts to exactly 90 gives 90 % 90 == 0 and 1 % 2 == 1, so it is rejected. One
            // that converts to exactly 180 gives a quotient of 2 with remainder 0, so it passes.
            if (Math.abs(currentDegree)%90 == 0 && 
                    DoubleComparator.equals(Math.abs(currentDegree/90)%2, 1)) {
                throw new IllegalArgumentException("tan parameter should be between [-90+k*PI;90 + k*PI], where k = 0..n"); 
            }
            // The right child is evaluated again, and its value is used as radians.
            return StrictMath.tan(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Tan();
        }
    }

    /***********************************************************************************
     ********************************** NODE [Cos] *************************************
     ***********************************************************************************/
    class Cos extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The argument is taken in radians, for example Math.PI gives -1.0.
            return StrictMath.cos(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Cos();
        }
    }

    /***********************************************************************************
     ********************************** NODE [Sin] *************************************
     ***********************************************************************************/
    class Sin extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The argument is taken in radians. Because Math.PI is not exact, sin of Math.PI is a
            // tiny non-zero value rather than 0.0.
            return StrictMath.sin(getRight().eval());
        }

        @Override
        public Object clone() {
            return new Sin();
        }
    }

    /***********************************************************************************
     ********************************* NODE [ % (mod) ] ********************************
     ***********************************************************************************/
    class Module extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The Double result is unboxed and compared with 0, so both 0.0 and -0.0 are rejected.
            // This throws ArithmeticException where double % 0 would otherwise give NaN.
            if (getRight().eval() == 0) {
                throw new ArithmeticException("Division by zero /0");
            }
            // Java's floating remainder keeps the sign of the dividend: -7 % 3 gives -1.0 and 7 %
            // -3 gives 1.0. Each child is evaluated again here after the zero test.
            return getLeft().eval() % getRight().eval();
        }

        @Override
        public Object clone() {
            return new Module();
        }
    }

    /***********************************************************************************
     ********************************* NODE [division] (/) *****************************
     ***********************************************************************************/
    class Divide extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Same zero test as Module. Without it, double division would yield an infinity or NaN
            // instead of an exception.
            if (getRight().eval() == 0) {
                throw new ArithmeticException("Division by zero /0");
            }            
            return getLeft().eval() / getRight().eval();
        }

        @Override
        public Object clone() {
            return new Divide();
        }
    }

    /***********************************************************************************
     ********************************* NODE [Multiply] (*) *****************************
     ***********************************************************************************/

    class Multiply extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // The right child is evaluated before the left one; the product does not depend on the
            // order.
            return getRight().eval() * getLeft().eval();
        }

        @Override
        public Object clone() {
            return new Multiply();
        }
    }

    /***********************************************************************************
     ********************************** NODE [Minus] (-) *******************************
     ***********************************************************************************/

    class Minus extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // Left minus right, so the order of the children matters: left 5 and right 3 give 2.0,
            // and swapping them gives -2.0.
            return getLeft().eval() - getRight().eval();
        }

        @Override
        public Object clone() {
            return new Minus();
        }
    }

    /***********************************************************************************
     ********************************** NODE [Plus] (+) ********************************
     ***********************************************************************************/

    class Plus extends AbstractNode {
        @Override
        public Double eval() throws NullPointerException {
            // As in Multiply, the right child is evaluated first; the sum is the same either way.
            return getRight().eval() + getLeft().eval();
        }

        @Override
        public Object clone() {
            return new Plus();
        }
    }

    /***********************************************************************************
     ********************************** NODE [Number] **********************************
     ***********************************************************************************/

    class Number extends AbstractNode {

        /**
         * Builds a leaf that holds a fixed value; its children are ignored.
         */
        public Number(double value) {
            this.value = value;
        }

        public Number(String sValue) {
            // Double.parseDouble accepts forms such as 1e3 (giving 1000.0) and surrounding
            // whitespace. It throws NumberFormatException for text it cannot parse, and a null
            // string throws NullPointerException.
            this.value = Double.parseDouble(sValue);
        }

        @Override
        public Double eval() {
            return this.value;
        }

        @Override
        public Object clone() {
            // Unlike the operator nodes, the copy keeps the value, since a Number has no other
            // source for it.
            return new Number(this.value);
        }

        double value;
    }

    /***********************************************************************************
     ********************************** NODE [Variable] ********************************
     ***********************************************************************************/

    /**
     * Variable node describes the value of a variable evaluated for some value.
     *
     */
    class Variable extends AbstractNode {
        /**
         * Constructor.
         * @param index the column index this variable represents. 
         */
        public Variable(int index) {
            // The index selects a data column, and statistical nodes read it as an ordinal of
            // DataColumnType.
            this.index = index;
        }

        private Variable() {
            // An index of -1 marks a variable without a column. Used as an ordinal by Variance,
            // StDev or Mean, it would throw ArrayIndexOutOfBoundsException.
            this.index = -1;
        }
        
        public void setValue(Double value) {
            // Sets the value that eval() returns; it must be set before any arithmetic node above
            // this one is evaluated.
            this.value = value;
        }

        @Override
        public Double eval() {
            // Returns null until setValue is called. A parent node that does arithmetic on that
            // null then throws NullPointerException while unboxing.
            return this.value;
        }

        @Override
        public Object clone() {
            // The copy keeps the column index but not the value, so it evaluates to null until
            // setValue is called on it.
            return new Variable(this.index);
        }
        
        /**
         * Returns the index of the variable column.
         * @return the column index.
         */
        public int getIndex() {
            return this.index;
        }

        private Double value = null;
        private int index;
    }

    /***********************************************************************************
     ********************************** ABSTRACT NODE **********************************
     ***********************************************************************************/

    protected abstract class AbstractNode implements Cloneable, Serializable {
        protected AbstractNode() {
        }

        protected AbstractNode getLeft() throws NullPointerException {
            // Returns the field as is, possibly null. The NullPointerException arises only when a
            // caller invokes eval() on a missing child.
            return left;
        }

        public void setLeft(AbstractNode left) {
            this.left = left;
        }

        protected AbstractNode getRight() throws NullPointerException {
            return right;
        }

        public void setRight(AbstractNode right) {
            this.right = right;
        }

        /**
         * Subclasses compute their value from their children recursively. Nothing is cached, so
         * each call re-evaluates the whole subtree.
         */
        public abstract Double eval() throws NullPointerException;

        /**
         * Each subclass decides how much to copy. Most return a fresh node of the same kind
         * without children, Number and Variable keep their own data, and E and PI return
         * themselves.
         */
        @Override
        protected abstract Object clone();

        /**
         * Left child, used by binary nodes such as Minus, Divide, Module and Pow. Function and
         * leaf nodes ignore it.
         */
        protected AbstractNode left;
        /**
         * Right child: the second operand of binary nodes and the only argument of function nodes
         * such as Sqrt or Mean.
         */
        protected AbstractNode right;

        public static boolean enabled = false;
    }
}
