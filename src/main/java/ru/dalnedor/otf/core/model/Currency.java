/*
 * Holds a currency's numeric code, text code, HTML code and name as read from JSON. It implements
 * Serializable so it can be written with standard Java serialization. The no-arg constructor puts
 * -1 and empty strings in place as unset values, and the other constructor stores its arguments as
 * given.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Currency implements Serializable {
    @Expose @SerializedName("numberCode")
    private int numberCode;
    /**
     * The field name differs from its JSON key: it is read from textCode.
     */
    @Expose @SerializedName("textCode")
    private String symbolCode;
    /**
     * Read from the JSON key htmlCode. The string is stored as received, with no escaping or
     * conversion.
     */
    @Expose @SerializedName("htmlCode")
    private String codeHTML;
    @Expose @SerializedName("name")
    private String nameCurrency;

    /**
     * -1 and empty strings mark a currency that has not been filled in, so readers never see null
     * after this constructor runs.
     */
    public Currency() {
        this.numberCode = -1;
        this.symbolCode = "";
        this.codeHTML = "";
        this.nameCurrency = "";
    }

    public Currency(int numberCode, String symbolCode, String codeHTML, String nameCurrency) {
        this.numberCode = numberCode;
        this.symbolCode = symbolCode;
        this.codeHTML = codeHTML;
        this.nameCurrency = nameCurrency;
    }

    public int getNumberCode() {
        return numberCode;
    }

    public void setNumberCode(int numberCode) {
        this.numberCode = numberCode;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    public String getCodeHTML() {
        return codeHTML;
    }

    public void setCodeHTML(String codeHTML) {
        this.codeHTML = codeHTML;
    }

    public String getNameCurrency() {
        return nameCurrency;
    }

    public void setNameCurrency(String nameCurrency) {
        this.nameCurrency = nameCurrency;
    }

    /**
     * Prints all four fields, quoting the three string values and leaving the number bare.
     */
    @Override
    public String toString() {
        return "Currency{" +
                "numberCode=" + numberCode +
                ", symbolCode='" + symbolCode + '\'' +
                ", codeHTML='" + codeHTML + '\'' +
                ", nameCurrency='" + nameCurrency + '\'' +
                '}';
    }
}//END CLASS DATA APP CURRENCY
