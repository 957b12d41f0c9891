Feature: Browser session, tabs and windows

  Scenario: User opens pages in tabs and windows and keeps the browser open
    Given user sets "chrome" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/example.html" login page
    And user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    And user verifies "${wUa}" text value should be "desktop"
    When user navigate to previous page
    Then user verifies page title should be "Example sign-in"
    When user is on "file://${PWD}/src/test/resources/pages/web.html" home page in new tab
    And user is on "file://${PWD}/src/test/resources/pages/downloads.html" login page in new tab
    And user switch to 1 tab
    Then user verifies page title contains "steps"
    When user close tab
    And user switch to 1 window
    Then user verifies page title should be "Reports"
    When user close window
    And user opens new tab
    And user switch to 0 window
    And user types "kept" value on "${exampleUserName}"
    And user clicks on "${exampleSignInButton}"
    And user refresh page
    Then user verifies "${exampleGreeting}" element should not be visible on the page
    When user types "still here" value on "${exampleUserName}"
    And user clicks on "${exampleSignInButton}"
    And do not close browser

  Scenario: User finds the page of the last scenario and closes the browser
    Then user verifies "${exampleGreeting}" text value should be "Welcome, still here"
    And close browser

  Scenario: User runs in Chrome's mobile emulation
    Given user sets "chromeEmulator" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    Then user verifies "${wUa}" text value should be "mobile"
