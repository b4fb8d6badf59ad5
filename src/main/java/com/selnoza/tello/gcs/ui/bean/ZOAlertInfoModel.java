/*
 * Empty model class with no fields or methods.
 */
package com.selnoza.tello.gcs.ui.bean;

public class ZOAlertInfoModel {

}
