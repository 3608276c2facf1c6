package com.fenrato.widget.datasync.infrastructure;

/**
 * Joins two predicates with an And or an Or operator, stored as given without checks.
 */
public class CompoundPredicate implements Predicate {

    private CompoundOperator m_operator;
    private Predicate predicate1;
    private Predicate predicate2;

    /**
     * Both predicates stay null until the setters are called.
     */
    public CompoundPredicate(CompoundOperator op) {
        m_operator = op;
    }

    public CompoundPredicate(Predicate predicate1, Predicate predicate2, CompoundOperator compoundOperator) {
        this.predicate1 = predicate1;
        this.predicate2 = predicate2;
        m_operator = compoundOperator;
    }

    public CompoundOperator operator() {
        return m_operator;
    }

    public Predicate getPredicate1() {
        return predicate1;
    }

    public void setPredicate1(Predicate predicate1) {
        this.predicate1 = predicate1;
    }

    public Predicate getPredicate2() {
        return predicate2;
    }

    public void setPredicate2(Predicate predicate2) {
        this.predicate2 = predicate2;
    }
}
