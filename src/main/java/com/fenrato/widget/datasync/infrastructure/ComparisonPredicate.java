/*
 * Holds a comparison operator and two untyped expressions; with the one-argument constructor both
 * expressions stay null until the setters fill them.
 */
package com.fenrato.widget.datasync.infrastructure;

public class ComparisonPredicate implements Predicate {

    private ComparisonOperator m_operator;
    private Object expression1;
    private Object expression2;

    public ComparisonPredicate(ComparisonOperator op) {
        m_operator = op;
    }

    /**
     * Stores both values as given, with no null or type check.
     */
    public ComparisonPredicate(Object predicate1, Object predicate2, ComparisonOperator comparisonOperator) {
        expression1 = predicate1;
        expression2 = predicate2;
        m_operator = comparisonOperator;
    }

    /**
     * Covariant return narrows the interface's PredicateOperator to ComparisonOperator, so callers
     * need no cast.
     */
    public ComparisonOperator operator() {
        return m_operator;
    }

    public Object getExpression1() {
        return expression1;
    }

    public void setExpression1(Object predicate1) {
        expression1 = predicate1;
    }

    public Object getExpression2() {
        return expression2;
    }

    public void setExpression2(Object predicate2) {
        expression2 = predicate2;
    }
}
