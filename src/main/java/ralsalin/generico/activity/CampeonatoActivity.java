/*
 * Declares an empty activity class with no fields or methods.
 */
package ralsalin.generico.activity;

public class CampeonatoActivity {

}
