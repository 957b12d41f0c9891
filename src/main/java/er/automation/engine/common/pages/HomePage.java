/*
 * Holds the navbar search locators and steps to open a doc type or dashboard by typing its name
 * and clicking a suggestion.
 */
package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import org.openqa.selenium.By;

	public class HomePage extends Step {
	// Constants
		public static final By DOC_TYPE_SEARCH_TEXT_BOX = By.xpath("//*[@id='navbar-search']");
		/**
		 * The %s is filled with the last word of the doc type, and the leading space in ' %s'
		 * means the match must start at a word.
		 */
		public static final String DOC_TYPE = "(//span[contains(text(),' %s')])[1]";
		public static final By DOC_TYPE_2 = By.xpath("//span[contains(text(),'Open')]");
		public static final String DOC_TYPE_3 = "(//span/b[contains(text(),'%s')])[2]";
		public static final By REMOVE_FILTER_BUTTON = By.xpath(" //button[@title='Remove Filter']");
		
		/**
		 * For most names it clicks the first suggestion holding the last word, so Sales Invoice
		 * looks for ' Invoice'. Either way, it then clears any leftover filter if the button is
		 * present.
		 */
		public static void userSearchForDocType(String docType){
			String [] words = docType.split("\\s+");
			// Both named doc types match case-insensitively and go to the Open suggestion instead
			// of a word match.
			if(docType.equalsIgnoreCase("Distributor Onboarding")|docType.equalsIgnoreCase("Station Operation")){
				getUiActions().type(docType, DOC_TYPE_SEARCH_TEXT_BOX);
				getUiActions().click(DOC_TYPE_2);
			}else {
				getUiActions().type(docType, DOC_TYPE_SEARCH_TEXT_BOX);
				try{
					getUiActions().click(String.format(DOC_TYPE,words[words.length-1]));}
				catch(Exception e){
					// Fall back to matching the full doc type name
					getUiActions().click(String.format(DOC_TYPE_3, docType));
				};
			}
			
			getUiActions().clickIfAvailable(REMOVE_FILTER_BUTTON);
		}
		
	/**
	 * Unlike doc types, this always clicks the Open suggestion and clears no filter.
	 */
	public static void userSearchForDashboard(String dashboardName){
		getUiActions().type(dashboardName, DOC_TYPE_SEARCH_TEXT_BOX);
		getUiActions().click(DOC_TYPE_2);
	}
}
