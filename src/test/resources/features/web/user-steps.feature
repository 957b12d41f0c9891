Feature: A user's own steps on the web steps page

  Scenario: User waits for a late text, checks a disabled button is visible, reads a hidden element and refreshes
    Given user sets "chrome" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    When user clicks on "${wLoad}"
    And user waits until the found "${wLate}" webElement is visible
    Then user verifies "${wLate}" text value should be "Loaded"
    And user checks that "${wSend}" webElement is visible
    When user gets the "${wHidden}" webElement "data-sku" attribute and store into session "hiddenSku"
    Then user compares actual "${hiddenSku}" and expected "h1" data
    When user clicks on "${wSave}"
    Then user refreshes the page until "${wLog}" text value is ""
