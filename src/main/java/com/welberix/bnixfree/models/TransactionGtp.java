/*
 * Holds one transaction row as nine text fields, including amounts, fee and running balance kept
 * as unparsed strings. It is filled either through the nine-argument constructor or field by field
 * after the empty constructor, and toString prints each field as name='value'.
 */
package com.welberix.bnixfree.models;

public final class TransactionGtp {

    public String TransactionId;

    public String TransactionDate;

    public String TransactionTime;

    public String BaseAmount;

    public String Fee;

    public String TotalAmount;

    public String RunningBalance;

    public String TransactionDesc;

    public String ReferenceInformation;




    @Override
    public String toString() {
        return "TransactionGtp{" +
                "TransactionId='" + TransactionId + '\'' +
                ", TransactionDate='" + TransactionDate + '\'' +
                ", TransactionTime='" + TransactionTime + '\'' +
                ", BaseAmount='" + BaseAmount + '\'' +
                ", Fee='" + Fee + '\'' +
                ", TotalAmount='" + TotalAmount + '\'' +
                ", RunningBalance='" + RunningBalance + '\'' +
                ", TransactionDesc='" + TransactionDesc + '\'' +
                ", ReferenceInformation='" + ReferenceInformation + '\'' +
                '}';
    }

    /**
     * Arguments map one to one, in declaration order, onto the fields; no value is checked or
     * converted, so a null argument leaves that field null.
     */
    public TransactionGtp(String _TransactionId,String _TransactionDate,String _TransactionTime,String _BaseAmount,String _Fee,String _TotalAmount,String _RunningBalance,String _TransactionDesc,String _ReferenceInformation) {
        TransactionId = _TransactionId;
        TransactionDate = _TransactionDate;
        TransactionTime = _TransactionTime;
        BaseAmount = _BaseAmount;
        Fee = _Fee;
        TotalAmount = _TotalAmount;
        RunningBalance = _RunningBalance;
        TransactionDesc = _TransactionDesc;
        ReferenceInformation = _ReferenceInformation;

    }

    /**
     * Leaves every field null until it is assigned directly.
     */
    public TransactionGtp() {}



}
