package com.telvizo.genepanel.entities;

import java.sql.Timestamp;

/**
 * This interface represents IAction which provides the getTimeStamp method.
 * 
 */
public interface IAction {

    /**
     * Time of the action; the shown implementations return the inherited timestamp field.
     */
    Timestamp getTimeStamp();

}
