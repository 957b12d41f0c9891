Feature: Example sign-in page

  Scenario: User signs in on the example page
    Given user sets "chrome" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/example.html" login page
    When user types "${example-user}" value on "${exampleUserName}"
    And user clicks on "${exampleSignInButton}"
    Then user verifies "${exampleGreeting}" text value should be "Welcome, demo"
