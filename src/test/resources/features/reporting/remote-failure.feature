Feature: Remote run failure

  Scenario: Greeting names another user
    Given user sets "chrome" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/example.html" login page
    When user types "${example-user}" value on "${exampleUserName}"
    And user clicks on "${exampleSignInButton}"
    Then user verifies "${exampleGreeting}" text value should be "Welcome, nobody"
