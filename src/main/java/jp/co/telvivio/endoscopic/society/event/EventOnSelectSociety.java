/*
 * Immutable event value carrying a society number and a content type, both as strings, set once in
 * the constructor.
 */
package jp.co.telvivio.endoscopic.society.event;

public class EventOnSelectSociety {
    public final String strSocietyNo;
    public final String strContentType;
    public EventOnSelectSociety(String strSocietyNo,String strContentType){
        this.strSocietyNo = strSocietyNo;
        this.strContentType = strContentType;
    }

}
