Feature: A mistaken expectation on the web steps page

  Scenario: User expects a heading the page does not show
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    When user types "x" value on "${wField}"
    Then user verifies "${wHeading}" text value should be "Web step"
