/*
 * Declares an empty class with no fields or methods.
 */
package ralsalin.generico.controler;

public class Gerenciador {
}
