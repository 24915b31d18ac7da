package com.torlerel.hisenseplus.home.smartmodel;

/**
 * One scene of getSceneList's sceneList: the members of SceneSixModel.
 */
public class SceneModel extends SceneSixModel {
}
