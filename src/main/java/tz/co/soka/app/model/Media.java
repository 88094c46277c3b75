package tz.co.soka.app.model;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class Media {
}
