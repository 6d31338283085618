package cn.brilelix.cloudoa.hf.model;

/**
 * Common superclass of the reply models that Gson builds.
 */
public class BaseModel {
}
