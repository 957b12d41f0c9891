Feature: Chrome on an Android device

  Scenario: User signs in through the chrome session of the Android context
    Given user opens "file://${PWD}/src/test/resources/pages/example.html" in the android chrome session
    When user types "${example-user}" on "${exampleUserName}" in the android chrome session
    And user clicks on "${exampleSignInButton}" in the android chrome session
    Then user verifies "${exampleGreeting}" text value should be "Welcome, demo" in the android chrome session

  Scenario: User signs in with the android-chrome browser
    Given user sets "android-chrome" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/example.html" login page
    When user types "${example-user}" value on "${exampleUserName}"
    And user clicks on "${exampleSignInButton}"
    Then user verifies "${exampleGreeting}" text value should be "Welcome, demo"
