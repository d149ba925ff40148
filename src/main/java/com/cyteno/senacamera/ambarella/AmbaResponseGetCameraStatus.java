/*
 * Reuses the all-settings reply shape unchanged: a list of string maps in param.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetCameraStatus extends AmbaResponseGetAllCurrentSettings {
}
