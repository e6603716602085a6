/*
 * Stand-in for pdftron.SDF.SecurityHandler of the PDFTron PDFNet SDK for Android (a commercial
 * renderer that no package registry serves). Only the members the reader calls are here; the
 * work is done by Apache PDFBox.
 */
package pdftron.SDF;

/**
 * Present on a PDFDoc once its password has opened it.
 */
public class SecurityHandler {
}
