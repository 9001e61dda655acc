/*
 * Holds one SotraCardMontant entry in public fields with no constructor, so they start at 0, null
 * and false until assigned.
 */
package com.welberix.bnixfree.models;

public final class SotraCardMontant {
    public int id;
    public String label;
    public String info;
    public int operation;
    public String montantSotra;
    /**
     * Starts false, and nothing here changes it.
     */
    public boolean isSelected;

    @Override
    public String toString() {
        return "SotraCardMontant{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", info='" + info + '\'' +
                ", operation=" + operation +
                ", active=" + 0 +
                ", montantSotra='" + montantSotra + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
