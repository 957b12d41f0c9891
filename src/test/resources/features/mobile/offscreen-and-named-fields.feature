Feature: Android app elements below the screen and fields found by their names

  Scenario: User scrolls to the help text below the screen
    When user scrolls to mobile element "${helpText}"
    Then user verifies "${helpText}" mobile element text value should be "Need help?"

  Scenario: User types into the city field found by its name
    When user types "Kolhapur" on "City" mobile element by text "City"
    And user types "Satara" on the element named "City" in the android session
    Then user verifies "City" mobile element text value should be "Kolhapur" by resourceId "com.rerun:id/city"
