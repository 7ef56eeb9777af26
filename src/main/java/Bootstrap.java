public final class Bootstrap{

	// Everything the first screen needs: the options, the UI layout and its images, the battle places.
	public static final void init(){

		GameScreen.readRecord("RMS_CONFIG_DREAM",1);

		GameUi.initUi();
		GameUi.loadUiImages();

		BattleScene.slotPositions=BattleScene.buildRegions();

	}

}
